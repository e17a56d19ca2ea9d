package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Client Name Request (PAKID_CORE_CLIENT_NAME). Only sent: the computer name in UTF-16LE with
 * its terminating NUL, after UnicodeFlag 1, CodePage 0 and the name's byte length.
 */
public final class ClientNameRequest extends Packet {
    public String value;

    @Override
    public final int size() {
        return 0x434E;
    }

    @Override
    public final int readFrom(ReceivingBuffer reader, int offset) {
        throw new RuntimeException();
    }

    @Override
    public final int writeTo(GrowableByteBuffer writer) {
        final byte[] name = (value + "\0").getBytes(StandardCharsets.UTF_16LE);
        int offset = name.length;
        writer.putBytes(offset, name);
        offset += 4;
        writer.putIntLittleEndian(offset, name.length);
        offset += 4;
        writer.putIntLittleEndian(offset, 0);
        offset += 4;
        writer.putIntLittleEndian(offset, 1);
        offset += 2;
        writer.putShortLittleEndian(offset, size());
        offset += 2;
        writer.putShortLittleEndian(offset, 0x4472);
        return offset;
    }
}
