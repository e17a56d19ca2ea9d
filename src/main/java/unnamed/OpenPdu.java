package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.ByteOrder;

public final class OpenPdu extends PduElement {

	private int mFramesPerPacket;
	public int mInitialFormat;
	private int mFormatTag;
	private int mNumChannels;
	private int mSamplesPerSec;
	private int mAvgBytesPerSec;
	private int mBlockAlign;
	private int mBitsPerSample;

	@Override
	public final int getMessageId() {
		return 3;
	}

	@Override
	public final int encode(GrowableByteBuffer buf) {
		// write nothing
		return 0;
	}

	@Override
	public final int parse(ReceivingBuffer buf, int marker) {
		int pos = marker;
		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		mFramesPerPacket = buf.buffer.getInt(pos);
		pos += Integer.BYTES;

		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		mInitialFormat = buf.buffer.getInt(pos);
		pos += Integer.BYTES;

		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		mFormatTag = (int) buf.buffer.getShort(pos) & 0xffff;
		pos += Short.BYTES;

		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		mNumChannels = (int) buf.buffer.getShort(pos) & 0xffff;
		pos += Short.BYTES;

		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		mSamplesPerSec = buf.buffer.getInt(pos);
		pos += Integer.BYTES;

		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		mAvgBytesPerSec = buf.buffer.getInt(pos);
		pos += Integer.BYTES;

		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		mBlockAlign = (int) buf.buffer.getShort(pos) & 0xffff;
		pos += Short.BYTES;

		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		mBitsPerSample = (int) buf.buffer.getShort(pos) & 0xffff;
		pos += Short.BYTES;

		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		int mExtraAction = (int) buf.buffer.getShort(pos) & 0xffff;
		pos += Short.BYTES;

		pos += mExtraAction;
		return pos;
	}

	@Override
	public final void visit(AudioInputDynVc visitor) throws IOException, RdplibException, InterruptedException {
		visitor.onOpenPdu(this);
	}

	@Override
	public final String toString() {
		return "OpenPdu [mAvgBytesPerSec=" + mAvgBytesPerSec + ", mBitsPerSample=" + mBitsPerSample
				+ ", mBlockAlign=" + mBlockAlign + ", mFormatTag=" + mFormatTag + ", mFramesPerPacket="
				+ mFramesPerPacket + ", mInitialFormat=" + mInitialFormat + ", mNumChannels=" + mNumChannels
				+ ", mSamplesPerSec=" + mSamplesPerSec + "]";
	}
}
