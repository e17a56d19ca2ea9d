package unnamed;

import com.fenreto.rdplib.sound.SoundVirtualChannel;

/**
 * A {@link AudioPduHandler PDU} without content; it cannot be encoded.
 */
public final class EmptySoundPdu extends AudioPduHandler {

	/**
	 * Has no body: parsing consumes nothing and encode throws, so this PDU is only received.
	 */
	@Override
	public final void onStart(SoundVirtualChannel sink) {
	}

	@Override
	public final int encode(GrowableByteBuffer writer) {
		throw new RuntimeException();
	}

	@Override
	public final int parseData(ReceivingBuffer reader, int offset) {
		return offset;
	}
}
