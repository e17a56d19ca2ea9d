/*
 * Command of type 8 whose body is a four-byte little-endian length followed by that many bytes.
 * read skips those bytes and write reserves room for them.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Command that is prefixed with its payload length.
 */
public final class LengthPrefixedBlock2 extends RtsCommand {
    private int payloadLength;

    @Override
    public final int getType() {
        return 8;
    }

    @Override
    public final int write(GrowableByteBuffer buffer, int offset) {
        // Payload space is reserved first, and the length goes four bytes beyond it; e.g. offset
        // 10 with length 6 puts it at 20, where super.write continues.
        final int i1 = offset + payloadLength;
        buffer.ensureCapacity(i1);
        int i2 = i1 + 4;
        buffer.putInt(i2, payloadLength);
        return super.write(buffer, i2);
    }

    @Override
    public final void read(InputStream in) throws IOException {
        payloadLength = (int) BcDecoderFactory.readLittleEndian(in, 4);
        for (int i = 0; i < payloadLength; i++)
            in.read();
    }
}
