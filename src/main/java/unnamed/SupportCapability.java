/*
 * A capability of type 30 that carries one 32-bit little-endian value. encode writes it 4 bytes
 * further back from the buffer's end, and decode reads it forward. process turns on fast path and
 * sets pendingLimit to 10, or to the value when it is nonzero and smaller: 4 gives 4, while 25 or
 * 0 give 10.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;

import java.nio.ByteOrder;

public final class SupportCapability extends LayerHandler2 {
	
	public SupportCapability() {}
	
	public SupportCapability(final int val) {
		value = val;
	}
	
	private int value;

	@Override
	public final int getType() {
		return 30;
	}

	@Override
	public final int encode(GrowableByteBuffer buffer, int offset) {
		int posn[] = new int[1];
		posn[0] = offset;
		posn[0] += 4;
		buffer.putIntLittleEndian(posn[0], value);
		return posn[0];
	}

	@Override
	public final int decode(ReceivingBuffer layer, int offset, int length) {
		layer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		value = layer.buffer.getInt(offset);
		offset = offset + 4;
		return offset;
	}

	@Override
	public final void process(RdpLayer layer) {
		layer.fastPathEnabled = true;
		layer.pendingLimit = 10;
		
		if (0 != value)
			layer.pendingLimit = (value < layer.pendingLimit) ? value : layer.pendingLimit;
	}

}
