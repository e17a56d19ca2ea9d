package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

import java.nio.ByteOrder;

public final class ProtocolCodePdu extends ProtocolHandler {
	private int code;

	@Override
	public int getSize() {
		return 1;
	}

	@Override
	public int getLength(GrowableByteBuffer buffer) {
		return 0;
	}

	@Override
	public int read(ReceivingBuffer buffer, int offset) {
		// This switches the shared buffer to little-endian, and that byte order stays in effect
		// for later reads of the same buffer.
		buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		code = buffer.buffer.getInt(offset);
		return offset + 4;
	}

	@Override
	public void apply(Options options) {
		switch (code) {
		// Only these two codes can lower colorDepth, and min keeps the smaller value. For example,
		// a depth of 0x20000 with code 0x10000 becomes 0x10000.
		case 0x10000:
		case 0x10001:
			options.colorDepth = Math.min(options.colorDepth, code);
			break;
		}
		final ColorCapabilitySet capabilitySet = new ColorCapabilitySet();
		capabilitySet.depth = options.colorDepth;
		capabilitySet.flags = options.capabilityFlags;
		capabilitySet.version = 1;
		options.addCapabilitySet(capabilitySet);
		if (options.session != null)
			SessionActivity.notifyUpdate(options.session.handle, true);
		InputChannelFactory.ChannelRegistry registry = options.channelRegistry;
		// The options are added under the channels list lock so that concurrent readers of the
		// registry never see a partial add.
		synchronized(registry.channels) {
			registry.channels.add(options);
		}
	}
}
