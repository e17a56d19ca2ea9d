/*
 * Parses the sync message of the RFX stream, a 32-bit value and a 16-bit version read
 * little-endian. process rejects it unless the value equals a fixed constant and the version is
 * 0x0100.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.nio.ByteOrder;

/**
 * Handles RfX Sync blocks.
 */
public final class RfxSyncBlock extends GraphicsOrder {
	private int magic;
	private int version;

	@Override
	protected final void parse(ReceivingBuffer parent, int[] index) {
		// temp aliases index, so the caller sees the six consumed bytes.
		int[] temp = index;
		parent.buffer.order(ByteOrder.LITTLE_ENDIAN);
		magic = parent.buffer.getInt(temp[0]);
		temp[0] += 4;
		parent.buffer.order(ByteOrder.LITTLE_ENDIAN);
		version = parent.buffer.getShort(temp[0]) & 0xFFFF;
		temp[0] += 2;
	}


	@Override
	public final void process(RemoteFxLayer parent) throws RdplibException {

		if (magic != -892556086) {
			throw new RdplibException("TS_RFX_SYNC message has incorrect format");
		}
		if (version != 0x0100) {
			throw new RdplibException("TS_RFX_SYNC message has unsupported version=" + version);
		}
	}
}
