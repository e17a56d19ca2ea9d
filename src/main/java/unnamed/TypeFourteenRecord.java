/*
 * RTS command of type 14 with no payload: write adds nothing to the base class, and read consumes
 * no bytes.
 */
package unnamed;

import java.io.InputStream;

public final class TypeFourteenRecord extends RtsCommand {
    @Override
    public final int write(GrowableByteBuffer bytewriter, int i) {
        return super.write(bytewriter, i);
    }

    @Override
    public final void read(InputStream inputstream) {
    }

    @Override
    public final int getType() {
        return 14;
    }
}
