/*
 * Reads a little-endian unsigned 16-bit value at offset, then lets the BitmapHeader read from
 * offset + 2 and returns where that read stopped.
 */
package unnamed;

import java.nio.ByteOrder;

public final class ChainedShortField
{
    public int value;
    public BitmapHeader header = new BitmapHeader();

    public final int read(ReceivingBuffer receiving, int offset)
    {
        receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
        value = receiving.buffer.getShort(offset) & 0xffff;
        int next = header.readFrom(receiving, offset + 2);
        return next;
    }
}
