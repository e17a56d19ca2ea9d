package unnamed;

import java.nio.ByteOrder;

/**
 * The type and length fields of a licensing binary blob (LICENSE_BINARY_BLOB); the blob's data
 * follows them.
 */
public final class BlobHeader {
	public int type = 0;
	public int length = 0;

	/**
	 * Reads wBlobType and wBlobLen, both little-endian, and returns the offset of the data.
	 */
	public final int read(ReceivingBuffer in, int offset) {
		in.buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.type = in.buffer.getShort(offset) & 0xFFFF;
		offset += 2;
		in.buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.length = in.buffer.getShort(offset) & 0xFFFF;
		offset += 2;
		return offset;
	}

	/**
	 * Writes the header in front of the data that ends the buffer at offset (offsets count back
	 * from the buffer's end) and returns the offset of the header.
	 */
	public final int write(GrowableByteBuffer buffer, int offset) {
		offset += 2;
		buffer.putShortLittleEndian(offset, this.length);
		offset += 2;
		buffer.putShortLittleEndian(offset, this.type);
		return offset;
	}
}
