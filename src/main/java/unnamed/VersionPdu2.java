/*
 * RTS command of type 6 carrying a 32-bit version; INSTANCE is a shared command preset to version
 * 1.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class VersionPdu2 extends RtsCommand {
    int version;

    @Override
    public final int write(GrowableByteBuffer bb, int offset) {
    	// The version goes 4 bytes past the given offset, and super.write continues from that
    	// offset.
    	offset += 4;
    	bb.putInt(offset, version);		
		return super.write(bb, offset);
    }

    @Override
    public final void read(InputStream input) throws IOException {
        // Reads four little-endian bytes through BcDecoderFactory and casts the result to int.
        this.version = (int) BcDecoderFactory.readLittleEndian(input, 4);
    }

    @Override
    public final int getType() {
        return 0x6;
    }

    public static final VersionPdu2 INSTANCE;

    static {
    	INSTANCE = new VersionPdu2();
    	INSTANCE.version = 1;
    }
}
