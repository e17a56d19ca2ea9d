package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * RTS command of type 4: the channel lifetime in bytes, as a 4-byte little-endian value.
 */
public final class ChannelLifetimeField extends RtsCommand {
	public int value;

	@Override
	public final int write(GrowableByteBuffer buffer, int offset) {
		offset += 4;
		buffer.putInt(offset, value);
		return super.write(buffer, offset);
	}

	@Override
	public final void read(InputStream stream) throws IOException {
		value = (int) BcDecoderFactory.readLittleEndian(stream, 4);
	}

	@Override
	public final int getType() {
		return 4;
	}
}
