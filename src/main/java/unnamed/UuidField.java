/*
 * An RTS command of type 0xC that carries one UUID. read takes two little-endian 8-byte values,
 * least significant half first; write puts the two halves into the buffer and then hands on to the
 * base class.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public final class UuidField extends RtsCommand {
	public final UuidHolder holder = new UuidHolder();

	@Override
	public final int write(final GrowableByteBuffer buffer, final int offset) {
		UuidHolder holder = this.holder;
		int offset2 = offset;
		// The offset is advanced before each putLong. With offset 0, the most significant half
		// goes at 8, the least significant at 16, and 16 is passed on.
		offset2 += Long.BYTES;
		buffer.putLong(offset2, holder.uuid.getMostSignificantBits());
		offset2 += Long.BYTES;
		buffer.putLong(offset2, holder.uuid.getLeastSignificantBits());
		return super.write(buffer, offset2);
	}

	@Override
	public final void read(final InputStream stream) throws IOException {
		UuidHolder holder = this.holder;
		long leastSignificantBits = BcDecoderFactory.readLittleEndian(stream, 8);
		long mostSignificantBits = BcDecoderFactory.readLittleEndian(stream, 8);
		holder.uuid = new UUID(mostSignificantBits, leastSignificantBits);
	}

	@Override
	public final int getType() {
		return 0xc;
	}

}
