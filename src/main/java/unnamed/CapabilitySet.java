package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.filesystem.FileSystemVirtualChannel;

/**
 * A capability set of the file system virtual channel (CAPABILITY_HEADER + body).
 */
public abstract class CapabilitySet
{
    /**
     * Parses the PDU from the received data.
     */
    public abstract int decode(ReceivingBuffer receivingBuffer, int packetLength);

    /**
     * Acts on the decoded PDU against the file system channel and may throw RdplibException.
     */
    public abstract void process(FileSystemVirtualChannel fileSystemVirtualChannel) throws RdplibException;

    public abstract int encode(GrowableByteBuffer buffer, int offset);
}
