/*
 * RTS command of type 0 that carries one int. write places the value 4 past the offset and then
 * lets RtsCommand continue from there, and read takes 4 little-endian bytes from a stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class IntRecord2 extends RtsCommand {
    public int value;

    @Override
    public final int write(GrowableByteBuffer bytewriter, int i) {
        bytewriter.putInt(i + 4, value);
        i += 4;
        return super.write(bytewriter, i);
    }

    @Override
    public final void read(InputStream inputstream) throws IOException {
        value = (int) BcDecoderFactory.readLittleEndian(inputstream, 4);
    }

    @Override
    public final int getType() {
        return 0;
    }
}
