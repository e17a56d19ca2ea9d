package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.filesystem.FileSystemVirtualChannel;

import java.io.IOException;

/**
 * Base class of a PDU.
 */
public abstract class Packet
{
    /**
     * Read the PDU from a buffer, starting at a given offset.
     *
     * @param in     The buffer to read from.
     * @param offset Offset in the buffer to read from.
     */
    public abstract int readFrom(ReceivingBuffer in, int offset);


    /**
     * Handles the PDU on the given channel; does nothing by default.
     *
     * @param channel  The virtual channel the PDU belongs to.
     * @param in       The buffer to read from.
     */
    public void onData(FileSystemVirtualChannel channel, ReceivingBuffer in, int flags) throws RdplibException, IOException, InterruptedException {}

    /**
     * All three abstract methods must be implemented. Only onData has a default, which does
     * nothing.
     */
    public abstract int size();


    public abstract int writeTo(GrowableByteBuffer out);
}
