package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Receives the fast-path update PDUs that the transport reads (TPKT version byte not 3).
 */
public interface ResponseReceivedDelegate {
    /**
     * @param reader the receive buffer
     * @param offset start of the PDU data after the fast-path header
     * @param length length of the data
     * @param encrypted whether the FASTPATH_OUTPUT_ENCRYPTED flag was set
     */
    void onFastPathUpdate(ReceivingBuffer reader, int offset, int length, boolean encrypted) throws RdplibException, IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException;
}
