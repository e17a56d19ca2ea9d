/*
 * Writes eight zero shorts through a static method, so no instance is needed to write the block.
 */
package unnamed;

/**
 * Eight zero 16-bit values, written by writeZeros().
 */
public final class ZeroPadding {
    // The fields with unknown meaning.
    private int field0 = 0;
    private int field1 = 0;
    private int field2 = 0;
    private int field3 = 0;
    private int field4 = 0;
    private int field5 = 0;
    private int field6 = 0;
    private int field7 = 0;

    /**
     * offset is advanced by 2 before each put. The result is offset + 16, which is returned so the
     * next writer can continue from it.
     */
    public static int writeZeros(GrowableByteBuffer writer, int offset) {
        offset += 2;
        writer.putShortLittleEndian(offset, 0);
        offset += 2;
        writer.putShortLittleEndian(offset, 0);
        offset += 2;
        writer.putShortLittleEndian(offset, 0);
        offset += 2;
        writer.putShortLittleEndian(offset, 0);
        offset += 2;
        writer.putShortLittleEndian(offset, 0);
        offset += 2;
        writer.putShortLittleEndian(offset, 0);
        offset += 2;
        writer.putShortLittleEndian(offset, 0);
        offset += 2;
        writer.putShortLittleEndian(offset, 0);
        return offset;
    }
}
