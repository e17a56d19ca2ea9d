/*
 * Builds binary messages back to front: every put takes a position counted from the end of the
 * backing array, so the finished message is the last bytes of that array. ensureCapacity grows the
 * array before each write and moves existing data to the new end, which keeps every earlier
 * position valid. Callers copy the result out by taking the final len bytes of buffer.array().
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class GrowableByteBuffer
{
    /**
     * Rounds the requested size up to a multiple of 128, so a request for 200 gives 256 bytes.
     */
    public GrowableByteBuffer(int size)
    {
        buffer = ByteBuffer.allocate((size + MULTIPLE - 1) / MULTIPLE * MULTIPLE);
    }

    public GrowableByteBuffer()
    {
        this(MULTIPLE);
    }

    private static final int MULTIPLE = 128;
    public volatile ByteBuffer buffer = null;
    /**
     * posFromRight is the distance from the end to the first byte written, so it must be at least
     * the width of the value; putByte(1, x) writes the very last byte.
     */
    public final void putByte(int posFromRight, int val) {
        ensureCapacity(posFromRight);
        buffer.put(buffer.capacity() - posFromRight, (byte)val);
    }
    public final void putShortBigEndian(int posFromRight, int val) {
        ensureCapacity(posFromRight);
        // Byte order is state of the shared ByteBuffer, so each multi-byte put sets it again
        // instead of relying on an earlier call.
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putShort(buffer.capacity() - posFromRight, (short)val);
    }
    public final void putShortLittleEndian(int posFromRight, int val) {
        ensureCapacity(posFromRight);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(buffer.capacity() - posFromRight, (short)val);
    }
    public final void putIntBigEndian(int posFromRight, int val) {
        ensureCapacity(posFromRight);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(buffer.capacity() - posFromRight, val);
    }
    public final void putIntLittleEndian(int posFromRight, int val) {
        ensureCapacity(posFromRight);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(buffer.capacity() - posFromRight, val);
    }
    public final void putShort(int posFromRight, int val) {
        putShortLittleEndian(posFromRight, val);
    }
    public final void putInt(int posFromRight, int val) {
        putIntLittleEndian(posFromRight, val);
    }
    public final void putLong(int posFromRight, long val) {
        ensureCapacity(posFromRight);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putLong(buffer.capacity() - posFromRight, val);
    }
    public final void putBytes(int posFromRight, byte[] src)
    {
        ensureCapacity(posFromRight);

        ((Buffer) buffer).position(buffer.capacity() - posFromRight);
        // Bulk puts work through the buffer's position, which was set just above, unlike the
        // indexed puts.
        buffer.put(src);
    }
    public final void putBytes(int posFromRight, byte[] src, int index, int len)
    {
        ensureCapacity(posFromRight);

        ((Buffer) buffer).position(buffer.capacity() - posFromRight);
        buffer.put(src, index, len);
    }
    // Data is written from the end of the buffer; growing keeps it right-aligned
    public final void ensureCapacity(int ltrPos)
    {
        if (buffer.capacity() < ltrPos)
        {
            int cap = 0;
            // Doubles until the capacity covers ltrPos; starting from 128 with ltrPos 300, this
            // gives 256 and then 512.
            for (cap = buffer.capacity(); cap < ltrPos; cap *= 2);

            int newCap = ((cap + MULTIPLE - 1) / MULTIPLE) * MULTIPLE;

            ByteBuffer newBuffer = ByteBuffer.allocate(newCap);
            ((Buffer) newBuffer).position(newBuffer.capacity() - buffer.capacity());
            // Old bytes are copied to the tail of the new array. When 128 grows to 512, they land
            // at 384..511 and stay at the same distance from the end.
            newBuffer.put(buffer.array(), 0, buffer.capacity());
            buffer = newBuffer;
        }
    }
}
