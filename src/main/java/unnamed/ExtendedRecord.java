/*
 * Serializes the record's text and six long fields into a GrowableByteBuffer and returns the total
 * byte count.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class ExtendedRecord implements Measurer {
    long value1;
    long value2;
    long value3;
    int extraInt;
    String text;
    int count;
    int mode;
    long value4;
    long value5;
    long value6;
    int lastInt;

    // Offsets passed to the buffer mark the end of each written value.
    @Override
    public final int measure(GrowableByteBuffer growableByteBuffer) {
        byte[] bytes;
        try {
            // UTF-16LE uses two bytes per UTF-16 code unit, so "ab" gives 4 bytes.
            bytes = this.text.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        // The running end offset grows by each value's size; for 4 text bytes it ends at 4 + 12 +
        // 48 + 8 = 72.
        int i = 0;
        i += bytes.length;
        growableByteBuffer.putBytes(i, bytes);
        i += 4;
        growableByteBuffer.putIntLittleEndian(i, 0);
        i += 4;
        // This stores the encoded byte length, not the character count.
        growableByteBuffer.putIntLittleEndian(i, bytes.length);
        i += 4;
        growableByteBuffer.putIntLittleEndian(i, this.mode);
        i += 8;
        // The longs are written in the order value4, value6, value1, value2, value3, value5;
        // reordering them changes the layout.
        growableByteBuffer.putLong(i, this.value4);
        i += 8;
        growableByteBuffer.putLong(i, this.value6);
        i += 8;
        growableByteBuffer.putLong(i, this.value1);
        i += 8;
        growableByteBuffer.putLong(i, this.value2);
        i += 8;
        growableByteBuffer.putLong(i, this.value3);
        i += 8;
        growableByteBuffer.putLong(i, this.value5);
        i += 4;
        growableByteBuffer.putIntLittleEndian(i, 0);
        i += 4;
        growableByteBuffer.putIntLittleEndian(i, 0);
        return i;
    }
}
