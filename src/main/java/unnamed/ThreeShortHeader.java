/*
 * Reads three unsigned little-endian 16-bit values (count, stride, mode) after two skipped bytes
 * and returns the position 8 bytes further on. Example: start 10 returns 18.
 */
package unnamed;

import java.nio.ByteOrder;

public final class ThreeShortHeader {
	
	public final int readFrom(ReceivingBuffer buffer, int position) {
		
		// These two leading bytes are skipped unread.
		position += 2;
		buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.count = buffer.buffer.getShort(position) & 0xffff;
		position += 2;
		buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.stride = buffer.buffer.getShort(position) & 0xffff;
		position += 2;
		buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.mode = buffer.buffer.getShort(position) & 0xffff;
		position += 2;
		return (position);
	
	}

	public int count = 0;
	private int stride = 0;
	private int mode = 0;
	
}
