/*
 * Layer handler of type 0xC. Encoding skips 2 bytes and writes two zero 16-bit little-endian
 * values at offset + 2 and offset + 4, returning offset + 4. decode consumes nothing and returns
 * 0, and process always throws a RuntimeException.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;

public final class RdpPaddingPacket extends LayerHandler2
{
    public int reserved = 0;
    @Override
    public final int encode(GrowableByteBuffer bbuf, int offset)
    {
        offset += 2;
        bbuf.putShortLittleEndian(offset, 0);
        bbuf.putShortLittleEndian(offset += 2, 0);
        return offset;
    }
    @Override
    public final int decode(ReceivingBuffer bbuf, int pos, int limit)
    {
        return 0;
    }
    @Override
    public final int getType() { return 0xc; }
    @Override
    public final void process(RdpLayer caller)
    {
        throw new RuntimeException();
    }
}
