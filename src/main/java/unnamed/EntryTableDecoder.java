/*
 * Parses a count byte followed by that many 5-byte entries. Each entry is one unsigned byte and
 * two unsigned 16-bit little-endian values, stored in an IntTriple. process does nothing with the
 * entries.
 */
package unnamed;

import java.nio.ByteOrder;

/**
 * Order carrying a table of entries, each one byte followed by two 16-bit values.
 */
public final class EntryTableDecoder extends GraphicsOrder {
	
	private IntTriple[] entries;
	@Override
	public final void process(RemoteFxLayer layer) {
	}
	@Override
	protected final void parse(ReceivingBuffer reader, int[] i) {
		// i[0] is a cursor shared with the caller and ends 1 + 5 * count bytes further on.
		// Example: a count of 2 consumes 11 bytes, and a count of 0 gives an empty array.
		int index = i[0];
		int nEntries = reader.buffer.get(index) & 0xFF;
		i[0]++;
		entries = new IntTriple[nEntries];
		int aLength = entries.length;
		for (int j = 0; j < aLength; j++) {
			IntTriple entry = new IntTriple();
			index = i[0];
			entry.width = reader.buffer.get(index) & 0xFF;
			i[0]++;

			index = i[0];
			reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
			entry.height = reader.buffer.getShort(index) & 0xFFFF;
			i[0]+=2;

			index = i[0];
			reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
			entry.depth = reader.buffer.getShort(index) & 0xFFFF;
			i[0]+=2;
			entries[j] = entry;
		}
	}

}
