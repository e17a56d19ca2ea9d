/*
 * A LayerHandler2 of type 15 that carries one 32-bit value, written little-endian. Decoding and
 * processing it throw.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;

/**
 * Contains a single 32-bit value.
 */
public final class ValuePdu extends LayerHandler2 {
	public int value = 0;

	@Override
	public final int getType() {
		return 15;
	}

	@Override
	public final int encode(GrowableByteBuffer stream, int current) {
		int next = current + 4;
		stream.putIntLittleEndian(next, value);
		return next;
	}

	@Override
	public final int decode(ReceivingBuffer reader, int current, int length) {
		throw new RuntimeException();
	}
	@Override
	public final void process(RdpLayer c) {
		throw new RuntimeException();
	}
}
