/*
 * RTS command carrying one 32-bit value with type 2. read takes 4 little-endian bytes from a
 * stream; write puts the value and then lets the base class write the rest.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class Int32Element extends RtsCommand {
	public int value;

	@Override
	public final int write(GrowableByteBuffer buffer, int offset) {
		// The offset is advanced by 4 before the value is put, and this advanced offset is what
		// the base class receives.
		offset += 4;
		buffer.putInt(offset, value);
		return super.write(buffer, offset);
	}

	@Override
	public final void read(InputStream dataStream) throws IOException {
		this.value = (int) BcDecoderFactory.readLittleEndian(dataStream, 4);
	}

	@Override
	public final int getType() {
		return 2;
	}

}
