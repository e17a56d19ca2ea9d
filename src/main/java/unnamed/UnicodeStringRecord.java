/*
 * AV pair base for a UTF-16LE string. readFields reads a 2-byte little-endian length and then that
 * many bytes as text, and write emits the text, its byte length and the AV id from getAvId.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class UnicodeStringRecord extends AvIdBlock {
    private String text;

    @Override
    protected final void readFields(ByteBuffer bytebuffer) {
        // The length counts bytes, not characters: 8 bytes give 4 UTF-16 code units. Setting the
        // order changes the shared buffer for later reads.
        int len = bytebuffer.order(ByteOrder.LITTLE_ENDIAN).getShort() & 65535;
        try {
            // Position indexes the backing array directly, and the position is then moved past the
            // string.
            text = new String(bytebuffer.array(), bytebuffer.position(), len, "UTF-16LE");
            bytebuffer.position(bytebuffer.position() + len);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException("UnsupportedEncodingException for the encoding type UTF-16LE in ReceivingBuffer.getUnicodeString()", ex);
        }
    }

    @Override
    public final int write(GrowableByteBuffer growablebytebuffer, int offset) {
        // Returns offset + byte length + 4. Example: "ab" encodes to 4 bytes, so the result is
        // offset + 8.
        int pos = offset;
        byte[] encoded;
        try {
            encoded = text.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
        pos = pos + encoded.length;
        growablebytebuffer.putBytes(pos, encoded);
        pos = pos + 2;
        growablebytebuffer.putShortLittleEndian(pos, encoded.length);
        pos = pos + 2;
        growablebytebuffer.putShortLittleEndian(pos, getAvId());
        return pos;
    }
}
