package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class LengthCommand extends RecordBase {

	private int length;

	@Override
	public final int getType() {
		return 0;
	}

	@Override
	public final int write(GrowableByteBuffer writer, int p) {

		int n = p + 12;
		writer.ensureCapacity(n);

		n += 4;
		writer.putInt(n, length);

		return super.write(writer, n);
	}

	@Override
	public final void read(InputStream inputStream) throws IOException {
		length = (int) BcDecoderFactory.readLittleEndian(inputStream, 4);
		inputStream.skip(12);
	}

}
