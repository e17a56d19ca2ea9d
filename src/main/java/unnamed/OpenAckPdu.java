package unnamed;

/**
 * MSG_SNDIN_OPEN_REPLY: the HRESULT of opening the capture device.
 */
public final class OpenAckPdu extends PduElement {

	public int result;

	public OpenAckPdu(int result) {
		this.result = result;
	}

	@Override
	public final int getMessageId() {
		return 4;
	}

	@Override
	public final int encode(GrowableByteBuffer buf) {
		int pos = 4;
		buf.putIntLittleEndian(pos, result);
		return pos;
	}

	@Override
	public final int parse(ReceivingBuffer buf, int marker) {
		throw new RuntimeException();
	}

	@Override
	public final void visit(AudioInputDynVc visitor) {
		throw new RuntimeException();
	}

	@Override
	public final String toString() {
		return "OpenAckPdu [mResult=" + result + "]";
	}
}
