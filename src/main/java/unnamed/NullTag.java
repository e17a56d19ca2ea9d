/*
 * Handler for type 0x05 items: their length is zero, read consumes nothing and returns the offset
 * unchanged, and apply clears settings.closed.
 */
package unnamed;

public final class NullTag extends ProtocolHandler {

	@Override
	public final int getType() {
		return 0x05;
	}

	@Override
	public final int getLength(GrowableByteBuffer buffer) {
		return 0;
	}

	@Override
	public final int read(ReceivingBuffer buffer, int offset) {
		return offset;
	}

	@Override
	public final void apply(Options settings) {
		settings.closed = false;
	}
}
