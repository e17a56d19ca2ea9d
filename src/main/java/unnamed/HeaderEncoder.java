/*
 * Writes headerLength + 4 as a little-endian short via putShortLittleEndian(index + 2, ...), then
 * 0x03 and the low byte of major at positions counted back from capacity, growing the buffer each
 * time, and returns index + 4.
 */
package unnamed;

public final class HeaderEncoder {
    public int major = 0;
    public int minor = 0;
    public int revision = 0;

    public static int writeHeader(GrowableByteBuffer out, int index, int headerLength, int major) {
        int dst = index + 2;
        out.putShortLittleEndian(dst, headerLength + 4);
        out.ensureCapacity(++dst);
        out.buffer.put(out.buffer.capacity() - dst, (byte) 0x03);
        out.ensureCapacity(++dst);
        out.buffer.put(out.buffer.capacity() - dst, (byte) major);
        return dst;
    }
}
