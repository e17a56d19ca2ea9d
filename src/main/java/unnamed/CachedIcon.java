package unnamed;

import java.nio.ByteOrder;

public final class CachedIcon {
	
	private int mCacheEntry;
	
	private int mCacheId;
	
	/**
	 * Decodes the current CachedIcon
	 * @param reader The source stream of bytes
	 * @param offset The offset of the stream to begin decoding at
	 * @return The offset of the next byte in the stream after the current icon data
	 */
	public int decode(ReceivingBuffer reader, int offset) {
		// Sets the shared buffer to little-endian for later readers too; consumes 3 bytes, so
		// offset 10 returns 13.
		reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
		// Masks keep both values unsigned: 0..65535 and 0..255.
		mCacheEntry = reader.buffer.getShort(offset) & 0xffff;
		offset += 2;
		mCacheId = reader.buffer.get(offset) & 0xff;
		offset += 1;
		return offset;
	}

	@Override
	public String toString() {
		return "CachedIcon [mCacheEntry=" + mCacheEntry + ", mCacheId="
				+ mCacheId + "]";
	}
}
