package unnamed;

import com.fenreto.rdplib.filesystem.FileSystemVirtualChannel;

/**
 * Smart card capability set (type 5, version 1). It has no body.
 */
public final class SmartcardCapability extends CapabilitySet {

	@Override
	public final int decode(ReceivingBuffer dataStream, int offset) {
		return offset;
	}

	@Override
	public final int encode(GrowableByteBuffer buffer, int offset) {
		CapabilityEnvelope envelope = new CapabilityEnvelope();
		envelope.type = 5;
		envelope.version = 1;
		envelope.length = 8;
		return envelope.write(buffer, offset);
	}

	@Override
	public final void process(FileSystemVirtualChannel channel) {
	}
}
