/*
 * Sync data unit of type 17 that can only be encoded. encode writes two 16-bit zeros and a 32-bit
 * zero and returns the offset advanced by 8, while decode and process always throw
 * RuntimeException.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;

public final class SyncDataPdu
        extends LayerHandler2
{
    public int flags = 0;
    private int reserved = 0;
    private int padding = 0;

    @Override
    public final int getType()
    {
        return 17;
    }

    @Override
    public final int encode(GrowableByteBuffer buffer, int packetLength)
    {
        buffer.putShortLittleEndian(packetLength += 2, 0);
        buffer.putShortLittleEndian(packetLength += 2, 0);
        buffer.putIntLittleEndian(packetLength += 4, 0);

        return packetLength;
    }

    @Override
    public final int decode(ReceivingBuffer receivingBuffer, int packetLength, int keyDataLength)
    {
        throw new RuntimeException();
    }

    @Override
    public final void process(RdpLayer rdpLayer)
    {
        throw new RuntimeException();
    }
}
