/*
 * Reads a four-byte little-endian code. When applied, it may lower options.bufferLimit, sends a
 * ColorCapabilitySet carrying that limit and the channel id, marks the input channel open when a
 * holder exists, and adds the options to the shared registry under its lock. read must run before
 * apply, because apply switches on the stored code.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.android.rdpclient.SessionActivity;

import java.io.IOException;
import java.nio.ByteOrder;

public final class ProtocolCodePdu extends ProtocolHandler {
	private int code;

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public int getLength(GrowableByteBuffer buffer) {
		return 0;
	}

	@Override
	public int read(ReceivingBuffer buffer, int offset) {
		// Changing the order mutates the shared buffer, so later reads from the same buffer also
		// see little-endian values.
		buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		code = buffer.buffer.getInt(offset);
		return offset + 4;
	}

	@Override
	public void apply(Options options) throws IOException, RdplibException, InterruptedException {
		switch (code) {
		// Only these two codes can lower the protocol version, and min keeps the smaller value. For
		// example, 0x20000 with code 0x10000 becomes 0x10000.
		case 0x10000:
		case 0x10001:
			options.bufferLimit = Math.min(options.bufferLimit, code);
			break;
		}
		final ColorCapabilitySet capabilitySet = new ColorCapabilitySet();
		capabilitySet.capabilities = options.bufferLimit;
		capabilitySet.colorDepth = options.channelId;
		capabilitySet.channelFlags = 1;
		options.send(capabilitySet);
		if (options.holder != null)
			SessionActivity.setInputChannelOpen(options.holder.activity, true);
		InputChannelFactory.ChannelRegistry registry = options.registry;
		synchronized(registry.channels) {
			registry.channels.add(options);
		}
	}
}
