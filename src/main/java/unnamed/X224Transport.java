package unnamed;

import com.fenreto.rdplib.CertificateManager;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.x224.X224Layer;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.security.cert.CertificateException;

import org.conscrypt.OpenSSLProvider;

/**
 * The transport below the X.224 layer: sends TPKT-framed or raw (fast-path) PDUs, receives one
 * PDU per receive() call and upgrades the connection to TLS and CredSSP.
 */
public interface X224Transport {
    void sendData(GrowableByteBuffer buf, int p, int len);

    void enqueue(GrowableByteBuffer buf, int p, int length);

    void setEventHandler(ResponseReceivedDelegate delegate);

    void setX224Layer(X224Layer x224Layer);

    void initialize() throws RdplibException, IOException, InterruptedException;

    void uninitialize();

    void receive() throws RdplibException, IOException, InterruptedException, InvalidKeyException, KeyManagementException, NoSuchAlgorithmException, CertificateException;

    void connectTls(OpenSSLProvider sslProvider) throws IOException, KeyManagementException, NoSuchAlgorithmException;

    void executeCredSsp(String domain, String userName, String password, String clientName, CredSspClient.ProtocolLayerHolder holder);

    CertificateManager.CertificateError getCertificateError();
}
