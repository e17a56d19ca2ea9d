/*
 * Reads a little-endian 64-bit value and returns the offset eight bytes further on. Writing throws
 * RuntimeException, and applyTo returns the constant 0xC00000BB without using the renderer.
 */
package unnamed;

import java.nio.ByteOrder;

public final class LongValueCodec implements WireCodec {
    private long value;

    @Override
    public final int writeTo(GrowableByteBuffer strm)  {
        throw new  RuntimeException();
    }

    @Override
    public final int readFrom(ReceivingBuffer strm, int offset)
    {
        strm.buffer.order(ByteOrder.LITTLE_ENDIAN);
        value = strm.buffer.getLong(offset);
        offset += 8;
        return offset;
    }

    @Override
    public final int applyTo(GraphicsRenderer r) {
        return 0xC00000BB;
    }

}
