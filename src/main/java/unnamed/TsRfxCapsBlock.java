/*
 * AvId 8 block holding a completion flag, a length and 32 data bytes. readFields consumes 50 bytes
 * after the AvId. write lays the same fields out from the buffer end backward and returns the
 * offset plus 52.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Attribute-value block with AvId 8 carrying a 32-byte payload.
 */
public final class TsRfxCapsBlock extends AvIdBlock {
	private ReadResult capsData;

	@Override
	protected final void readFields(ByteBuffer inBuffer) {
		inBuffer.order(ByteOrder.LITTLE_ENDIAN);
		inBuffer.getShort();

		capsData = new ReadResult();
		// This int and the short skipped above both hold the value write stores as 48; the next
		// four bytes are skipped too.
		inBuffer.getInt();
		((Buffer) inBuffer).position(inBuffer.position() + 4);
		// Only bit 0 of the flags int is kept.
		capsData.complete = 0 != (inBuffer.getInt() & 1);
		capsData.length = inBuffer.getInt();
		capsData.data = new byte[32];
		inBuffer.get(capsData.data, 0, capsData.data.length);
	}

	@Override
	public int write(GrowableByteBuffer writer, int writeOffset) {
		ReadResult tmpCapsData = capsData;
		int offset = writeOffset;

		// Start filling internal buffer from its end.
		offset += tmpCapsData.data.length;
		writer.ensureCapacity(offset);
		((Buffer) writer.buffer).position(writer.buffer.capacity() - offset);
		writer.buffer.put(tmpCapsData.data);
		offset += 4;
		writer.putIntLittleEndian(offset, tmpCapsData.length);
		offset += 4;
		writer.putIntLittleEndian(offset, tmpCapsData.complete ? 1 : 0);
		offset += 4;
		// The second advance leaves four bytes unwritten, which match the four that readFields
		// skips; from writeOffset 0 the stored length is 48.
		offset += 4;
		writer.putIntLittleEndian(offset, offset - writeOffset);
		int blockLength = offset - writeOffset;
		offset += 2;
		writer.putShortLittleEndian(offset, blockLength);
		offset += 2;
		writer.putShortLittleEndian(offset, 8);
		return offset;
	}

	@Override
	public final int getAvId() {
		return 8;
	}
}
