/*
 * Represents a drive redirection capability with no body. decode consumes nothing, encode writes
 * only an envelope header, and process has no effect.
 */
package unnamed;

import com.fenreto.rdplib.filesystem.FileSystemVirtualChannel;

public final class DriveRedirectionCapability extends CapabilitySet {

	@Override
	public final int decode(ReceivingBuffer dataStream, int offset) {
		// This capability does not have any data
		return offset;
	}

	@Override
	public final int encode(GrowableByteBuffer buffer, int offset) {
		int startOffset = offset;
		CapabilityEnvelope envelope = new CapabilityEnvelope();
		envelope.type = 4;
		envelope.version = 2;
		// No body is written between startOffset and offset, so the length is always 8.
		envelope.length = offset - startOffset + 8; // the 8 covers the envelope header;
		return envelope.write(buffer, offset);
	}

	@Override
	public final void process(FileSystemVirtualChannel channel) {

	}
}
