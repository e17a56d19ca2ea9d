/*
 * Serializes the text as UTF-16LE followed by one zero byte, two ints and a long. The first int
 * holds the text's byte length and the second is zero. It returns the total byte count, which is
 * the byte length plus 17, for example 21 for "ab".
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class StringRecord3 implements Measurer {
    String text;
    boolean flag;
    int number;
    long value;

    // Offsets passed to the buffer mark the end of each written value.
    @Override
    public final int measure(GrowableByteBuffer growableByteBuffer) {
        byte[] bytes;
        try {
            bytes = this.text.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        int i = 0;
        int length = bytes.length + 0;
        growableByteBuffer.putBytes(length, bytes);
        int length2 = length + 1;
        growableByteBuffer.putByte(length2, 0);
        length = length2 + 4;
        // length2 - 1 equals bytes.length, so the stored count excludes the trailing zero byte.
        growableByteBuffer.putIntLittleEndian(length, (length2 - i) - 1);
        length2 = length + 4;
        growableByteBuffer.putIntLittleEndian(length2, 0);
        length = length2 + 8;
        growableByteBuffer.putLong(length, this.value);
        return length;
    }
}
