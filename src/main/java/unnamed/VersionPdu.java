package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.ByteOrder;

/**
 * MSG_SNDIN_VERSION: the 4-byte protocol version after the message id.
 */
public final class VersionPdu extends PduElement {

	public int version;

	public VersionPdu() {
	}

	/**
	 * The client's reply. MS-RDPEAI fixes the version the client sends at 1.
	 */
	public VersionPdu(byte reserved) {
		version = 1;
	}

	@Override
	public final int getMessageId() {
		return 1;
	}

	@Override
	public final int encode(GrowableByteBuffer buf) {
		int pos = 4;
		buf.putIntLittleEndian(pos, version);
		return pos;
	}

	@Override
	public final int parse(ReceivingBuffer buf, int marker) {
		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		version = buf.buffer.getInt(marker);
		return marker + 4;
	}

	@Override
	public final void visit(AudioInputDynVc visitor) throws IOException, RdplibException, InterruptedException {
		visitor.onVersionPdu(this);
	}

	@Override
	public final String toString() {
		return "VersionPdu [mVersion=" + version + "]";
	}
}
