/*
 * Reads an unsigned little-endian 16-bit value from a receive buffer into value and returns the
 * position four bytes later, skipping two trailing bytes.
 */
package unnamed;

import java.nio.ByteOrder;

public final class LittleEndianShortReader {
	public int value = 0;

	public final int readShort(final ReceivingBuffer recvBuffer, int position) {
		recvBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		// The mask turns bytes FF FF into 65535 instead of -1.
		this.value = ((int)recvBuffer.buffer.getShort(position)) & 0xffff;
		position += 2;
		// skip two more bytes after the value
		position += 2;
		return position;
	}
}
