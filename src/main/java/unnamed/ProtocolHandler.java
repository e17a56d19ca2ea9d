/*
 * Contract for the units Options handles: getType and getLength encode a unit for send, while read
 * and apply handle a decoded one.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;

public abstract class ProtocolHandler
{
    public abstract int getType();

    public abstract int getLength(GrowableByteBuffer gbb);

    public abstract int read(ReceivingBuffer receivingBuffer, int packetLength);

    public abstract void apply(Options options) throws IOException, RdplibException, InterruptedException;


}
