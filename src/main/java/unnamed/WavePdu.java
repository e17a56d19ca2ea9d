/*
 * Parses a wave PDU header. In onStart it writes the four stored header bytes to the decoder
 * chosen by channelIndex. It then makes itself the channel's current PDU, in the
 * PROCESSING_WAVE_PDU state. An index past the decoder array only logs and leaves the channel
 * untouched.
 */
package unnamed;

import com.fenreto.rdplib.sound.SoundVirtualChannel;

import java.nio.Buffer;
import java.nio.ByteOrder;

/**
 * Wave PDU.
 */
public final class WavePdu extends AudioPduHandler {
	public int format;
	public int channelIndex;
	public int status;
	private long timestamp;
	private byte[] header = new byte[4];

	@Override
	public final int encode(GrowableByteBuffer stream) {
		throw new RuntimeException();
	}

	@Override
	public final void onStart(SoundVirtualChannel channel) {
		// The timestamp is taken even when the index is rejected below.
		timestamp = System.nanoTime();
		if (channelIndex >= channel.decoders.length) {
			System.out.println("SoundVirtualChannel: Wave PDU with incorrect format index: " + channelIndex);
			return;
		}
		// Only the four bytes stored by parseData are written here.
		channel.decoders[channelIndex].write(header, 0, 4);
		channel.currentPdu = this;
		channel.state = SoundVirtualChannel.State.PROCESSING_WAVE_PDU;
	}

	@Override
	public final int parseData(ReceivingBuffer stream, int current) {
		stream.buffer.order(ByteOrder.LITTLE_ENDIAN);
		format = stream.buffer.getShort(current) & 0xFFFF;
		int ret = current + 2;
		stream.buffer.order(ByteOrder.LITTLE_ENDIAN);
		channelIndex = stream.buffer.getShort(ret) & 0xFFFF;
		ret += 2;
		// Layout: format (2 bytes), channelIndex (2), status (1), padding (3), header (4), 12
		// bytes in all. parseData returns current + 12.
		status = stream.buffer.get(ret) & 0xFF;
		// status byte and padding
		ret += 1 + 3;
		byte[] buf = header;
		((Buffer) stream.buffer).position(ret);
		stream.buffer.get(buf, 0, 4);
		return ret + 4;
	}
}
