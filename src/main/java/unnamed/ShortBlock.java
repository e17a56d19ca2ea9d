/*
 * Parses a block made of a 16-bit header, a 16-bit count and that many unsigned little-endian
 * 16-bit values. It returns the offset just past the block's declared length, so any trailing
 * padding is skipped.
 */
package unnamed;

import java.nio.ByteOrder;

final public class ShortBlock {
	public int header;
	public int[] values;

	public ShortBlock() {
		this.header = 0;
		this.values = null;
	}

	public int read(ReceivingBuffer reader, int startIndex, int length) {
		// order() switches the shared buffer to little-endian, and that setting stays for later
		// readers of the same buffer.
		this.header = reader.buffer.order(ByteOrder.LITTLE_ENDIAN).getShort(startIndex) & 0xffff;
		int index = startIndex + 2;
		int count =(reader.buffer.order(ByteOrder.LITTLE_ENDIAN).getShort(index) & 0xffff);
		index = index + 2;

		// Rejects a count that overruns either the declared length or the buffer limit. For
		// example, length 8 leaves 4 bytes after the two leading shorts, so count 3 (6 bytes)
		// throws.
		if (count * 2 > length - (index - startIndex) || index + count * 2 > reader.buffer.limit()) {
			throw new IndexOutOfBoundsException("value count " + count + " exceeds block length " + length);
		}

		this.values = new int[count];
		for (int i = 0; i < count; ++i) {
			this.values[i] = (0xFFFF&reader.buffer.order(ByteOrder.LITTLE_ENDIAN).getShort(index));
			index = (index + 2);
		}
		// Example: length 10 and count 2 leave index at start + 8, so 2 padding bytes are skipped
		// and start + 10 is returned.
		int paddingSize = (length - (index - startIndex));
		startIndex = index + paddingSize;
		return startIndex;
	}
}
