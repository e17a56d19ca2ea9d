/*
 * RTS command of type 3 that carries one connection UUID, written as two 64-bit halves and read
 * back as two little-endian 64-bit values.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public final class ConnectionIdCommand extends RtsCommand {

	UuidHolder connectionId = new UuidHolder();

	@Override
	public final int getType() {
		return 3;
	}

	@Override
	public final int write(GrowableByteBuffer writer, int p) {
		int ofs = p;
		final UuidHolder connectionId = this.connectionId;
		ofs += 8;
		writer.putLong(ofs, connectionId.uuid.getMostSignificantBits());
		ofs += 8;
		writer.putLong(ofs, connectionId.uuid.getLeastSignificantBits());
		return super.write(writer, ofs);
	}

	@Override
	public final void read(InputStream inputStream) throws IOException {
		UuidHolder uuidHolder = connectionId;

		// The low 64 bits are read before the high 64 bits, the reverse of the order write puts
		// them, because the writer fills its buffer from the end toward the start.
		long bitsLeast = BcDecoderFactory.readLittleEndian(inputStream,
				8);
		long bitsMost = BcDecoderFactory.readLittleEndian(inputStream,
				8);
		uuidHolder.uuid = new UUID(bitsMost, bitsLeast);
	}

}
