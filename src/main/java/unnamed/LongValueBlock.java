/*
 * Attribute-value block with AvId 7 holding one 64-bit value.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Handles long value blocks.
 */
public final class LongValueBlock extends AvIdBlock {
	public long longValue;

	@Override
	protected final void readFields(ByteBuffer inBuffer) {
		inBuffer.order(ByteOrder.LITTLE_ENDIAN);
		// Skips the 16-bit field that write fills with 8.
		inBuffer.getShort();
		longValue = inBuffer.getLong();
	}

	@Override
	public final int write(GrowableByteBuffer writer, int offset) {
		// Each field's size is added to the offset before the field is put, so writing from offset
		// 0 returns 12.
		offset += 8;
		writer.putLong(offset, longValue);
		offset += 2;
		writer.putShortLittleEndian(offset, 8);
		offset += 2;
		writer.putShortLittleEndian(offset, 7);
		return offset;
	}

	@Override
	public final int getAvId() {
		return 7;
	}
}
