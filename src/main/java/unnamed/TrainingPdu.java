/*
 * Reads a training request made of two little-endian 16-bit values. In onStart it answers with a
 * ResultRecord echoing both values, sent on the sound channel. Encoding this PDU directly throws.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.sound.SoundVirtualChannel;

import java.io.IOException;
import java.nio.ByteOrder;

/**
 * Training PDU (SNDTRAINING).
 */
public final class TrainingPdu extends AudioPduHandler {
	private int code;
	private int length;

	@Override
	public final void onStart(SoundVirtualChannel channel) throws IOException, RdplibException, InterruptedException {
		System.out.println("SoundVirtualChannel: received Training PDU (SNDTRAINING)");
		// reply with a confirmation that echoes the received values
		ResultRecord confirm = new ResultRecord();
		// The received length becomes commandCount and the received code becomes flags, both
		// unchanged.
		confirm.commandCount = length;
		confirm.flags = code;
		GrowableByteBuffer st = new GrowableByteBuffer(128);
		int end = confirm.encode(st);
		channel.send(st, end, end, false);
	}

	@Override
	public final int encode(GrowableByteBuffer stream) {
		throw new RuntimeException();
	}

	@Override
	public final int parseData(ReceivingBuffer stream, int current) {
		stream.buffer.order(ByteOrder.LITTLE_ENDIAN);
		code = stream.buffer.getShort(current) & 0xFFFF;
		int next = current + 2;
		stream.buffer.order(ByteOrder.LITTLE_ENDIAN);
		length = stream.buffer.getShort(next) & 0xFFFF;
		// A nonzero length is counted from current, so any bytes after the two fields are skipped.
		// A length of 0 covers only the four bytes read. Example: a length of 8 returns current +
		// 8, and a length of 0 returns current + 4.
		return length != 0 ? current + length : next + 2;
	}
}
