/*
 * Encodes each block into a GrowableByteBuffer, passing each returned position on to the next
 * block, then makes two little-endian short writes, one with 0 and one with the block count.
 * blocks must be set first.
 */
package unnamed;

public final class BlockArray {
	public ValueEncoder[] blocks = null;

	public final int write(final GrowableByteBuffer data) {
		int currentLength = 0;

		for (int i = 0; i < blocks.length; i++) {
			currentLength = blocks[i].encode(data, currentLength);
		}

		currentLength += 2;

		data.putShortLittleEndian(currentLength, 0);

		currentLength += 2;
		data.putShortLittleEndian(currentLength, blocks.length);

		return currentLength;
	}
}
