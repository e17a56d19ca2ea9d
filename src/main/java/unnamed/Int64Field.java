/*
 * Decodes a little-endian 64-bit value from a received buffer. Encoding always throws, and
 * applying returns a fixed negative value without touching the renderer.
 */
package unnamed;

import java.nio.ByteOrder;

public final class Int64Field implements WireCodec {
	private long value;

	@Override
	public final int writeTo(GrowableByteBuffer buffer) {
		throw new RuntimeException();
	}

	@Override
	public final int readFrom(ReceivingBuffer buffer, int offset) {
		buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.value = buffer.buffer.getLong(offset);
		// Consumes exactly 8 bytes.
		return offset + 8;
	}

	@Override
	public final int applyTo(GraphicsRenderer renderer) {
		return -1073741637;
	}
}
