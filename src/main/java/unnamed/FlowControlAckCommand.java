/*
 * RTS command of type 1 reporting flow control: the bytes received and the available window for
 * the connection whose UUID it carries. write emits the UUID halves, then the window, then the
 * bytes received. HttpRpcTransport uses the UUID to find the sending channel to credit.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public final class FlowControlAckCommand extends RtsCommand {
	int bytesReceived;
	int availableWindow;
	UuidHolder connectionId = new UuidHolder();

	@Override
	public final int getType() {
		return 1;
	}

	@Override
	public final int write(GrowableByteBuffer writer, int p) {
		int ofs = p;
		final UuidHolder connectionId = this.connectionId;
		ofs += 8;
		writer.putLong(ofs, connectionId.uuid.getMostSignificantBits());
		ofs += 8;
		writer.putLong(ofs, connectionId.uuid.getLeastSignificantBits());
		final int availableWindow = this.availableWindow;
		ofs += 4;
		writer.putInt(ofs, availableWindow);
		final int bytesReceived = this.bytesReceived;
		ofs += 4;
		writer.putInt(ofs, bytesReceived);
		return super.write(writer, ofs);
	}

	@Override
	public final void read(InputStream inputStream) throws IOException {
		// Fields come off the stream in the reverse of write's order: bytes received, the window,
		// then the UUID's low and high halves.
		bytesReceived = (int) BcDecoderFactory.readLittleEndian(inputStream,
				4);
		availableWindow = (int) BcDecoderFactory.readLittleEndian(inputStream,
				4);
		UuidHolder uuidHolder = connectionId;

		long bitsLeast = BcDecoderFactory.readLittleEndian(inputStream,
				8);
		long bitsMost = BcDecoderFactory.readLittleEndian(inputStream,
				8);
		uuidHolder.uuid = new UUID(bitsMost, bitsLeast);
	}

	@Override
	public final String toString() {
		// The connection id is left out of this text.
		return "FlowControlAckCommand: mBytesReceived=" + bytesReceived
				+ ", mAvailableWindow=" + availableWindow;
	}
}
