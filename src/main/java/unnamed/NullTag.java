package unnamed;

public final class NullTag extends PduPart {

	@Override
	public final int getTag() {
		return 0x05;
	}

	@Override
	public final int getLength(GrowableByteBuffer buffer) {
		return 0;
	}

	@Override
	public final int skipContent(ReceivingBuffer buffer, int offset) {
		return offset;
	}

	@Override
	public final void clearFlag(Options settings) {
		settings.flag = false;
	}
}
