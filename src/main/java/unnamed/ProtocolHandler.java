package unnamed;

/**
 * getLength writes the body and returns its length; read returns the next offset.
 */
public abstract class ProtocolHandler
{
    public abstract int getType();

    public abstract int getLength(GrowableByteBuffer gbb);

    public abstract int read(ReceivingBuffer receivingBuffer, int packetLength);

    public abstract void apply(Options options) throws java.io.IOException, com.fenreto.rdplib.RdplibException, InterruptedException;


}
