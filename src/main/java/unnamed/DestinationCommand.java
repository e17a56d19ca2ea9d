/*
 * RTS command of type 13 carrying one 32-bit destination value; two shared instances hold
 * destinations 2 and 3.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class DestinationCommand extends RtsCommand {
	int destination;

	public static final DestinationCommand INSTANCE = new DestinationCommand();
	public static final DestinationCommand ALTERNATE_INSTANCE;
	static {
		INSTANCE.destination = 2;
		// ALTERNATE_INSTANCE (destination 3) is the one appended after the ack in
		// FlowControlAckWithDestinationPdu.
		ALTERNATE_INSTANCE = new DestinationCommand();
		ALTERNATE_INSTANCE.destination = 3;
	}

	@Override
	public final int getType() {
		return 13;
	}

	@Override
	public final int write(GrowableByteBuffer writer, int p) {
		int ofs = p;
		final int fd = destination;
		// Adds 4 bytes for the destination before passing the running offset to the base class.
		ofs += 4;
		writer.putInt(ofs, fd);
		return super.write(writer, ofs);
	}

	@Override
	public final void read(InputStream inputStream) throws IOException {
		destination = (int) BcDecoderFactory.readLittleEndian(inputStream,
				4);
	}

}
