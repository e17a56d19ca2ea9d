package unnamed;

/**
 * MSG_SNDIN_DATA: encoded audio bytes, sent as they are.
 */
public final class RawBlob extends PduElement {

	private final byte[] data;
	private final int size;

	public RawBlob(byte[] data, int size) {
		this.data = data;
		this.size = size;
	}

	@Override
	public final int getMessageId() {
		return 6;
	}

	@Override
	public final int encode(GrowableByteBuffer buf) {
		buf.putBytes(size, data, 0, size);
		return size;
	}

	@Override
	public final int parse(ReceivingBuffer buf, int marker) {
		throw new RuntimeException();
	}

	@Override
	public final void visit(AudioInputDynVc visitor) {
		throw new RuntimeException();
	}
}
