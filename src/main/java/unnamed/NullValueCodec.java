package unnamed;

public final class NullValueCodec extends PduElement {

	@Override
	public final int getMessageId() {
		return 5;
	}

	@Override
	public final int encode(GrowableByteBuffer buf) {
		// write nothing
		return 0;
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
