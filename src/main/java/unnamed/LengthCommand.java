/*
 * Record carrying a 32-bit length plus 12 further bytes. read takes the 4-byte little-endian
 * length and discards the 12 bytes that follow. writeValue reserves 12 bytes of capacity and puts
 * the length 16 bytes past p.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class LengthCommand extends RecordBase {

	private int length;

	@Override
	public final int getValue() {
		return 0;
	}

	@Override
	public final int writeValue(GrowableByteBuffer writer, int p) {

		int n = p + 12;
		writer.ensureCapacity(n);

		n += 4;
		writer.putInt(n, length);

		return super.writeValue(writer, n);
	}

	@Override
	public final void readFrom(InputStream inputStream) throws IOException {
		length = (int) BcDecoderFactory.readLittleEndian(inputStream, 4);
		for (int i = 0; i < 12; i++)
			inputStream.read();
	}

}
