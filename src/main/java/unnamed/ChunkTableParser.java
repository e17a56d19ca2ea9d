/*
 * Reads a little-endian table header of version, flag word and entry count, skips 20 reserved
 * bytes, then fills one TimeSpan per entry from two 64-bit values, start then end.
 */
package unnamed;

import java.nio.ByteOrder;

public final class ChunkTableParser {
    private int version;

    private boolean compressed;

    private TimeSpan[] entries;

    public final int parse(ReceivingBuffer buffer, int offset) {
        buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.version = buffer.buffer.getInt(offset);
        offset += 4;

        buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Only bit 0 of the flag word is kept.
        this.compressed = 0 != (buffer.buffer.getInt(offset) & 0x00000001);
        offset += 4;

        buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        int numChunks = buffer.buffer.getInt(offset);
        // Skip the count field and 20 reserved bytes
        offset += 4 + 20;

        // Each entry takes 16 bytes; the count must fit in what the buffer holds
        if (numChunks < 0 || numChunks > (buffer.buffer.limit() - offset) / 16)
            throw new IndexOutOfBoundsException("chunk count " + numChunks);

        this.entries = new TimeSpan[numChunks];
        for (int i = 0; i < numChunks; i++) {
            this.entries[i] = new TimeSpan();

            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.entries[i].start = buffer.buffer.getLong(offset);
            offset += 8;

            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.entries[i].end = buffer.buffer.getLong(offset);
            offset += 8;
        }

        // Returns the offset just past the last entry: a table read from offset 0 with 3 entries
        // ends at 32 + 3*16 = 80, where the caller can continue.
        return offset;
    }
}
