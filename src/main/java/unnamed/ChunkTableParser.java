package unnamed;

import java.nio.ByteOrder;

public final class ChunkTableParser {
    private int version;

    private boolean compressed;

    private TimeSpan[] entries;

    public final int parse(ReceivingBuffer buffer, int offset) {
        buffer.byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        this.version = buffer.byteBuffer.getInt(offset);
        offset += 4;

        buffer.byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        this.compressed = 0 != (buffer.byteBuffer.getInt(offset) & 0x00000001);
        offset += 4;

        buffer.byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        int numChunks = buffer.byteBuffer.getInt(offset);
        // Skip the count field and 20 reserved bytes
        offset += 4 + 20;

        // Each entry takes 16 bytes; the count must fit in what the buffer holds
        if (numChunks < 0 || numChunks > (buffer.byteBuffer.limit() - offset) / 16)
            throw new IndexOutOfBoundsException("chunk count " + numChunks);

        this.entries = new TimeSpan[numChunks];
        for (int i = 0; i < numChunks; i++) {
            this.entries[i] = new TimeSpan();

            buffer.byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            this.entries[i].start = buffer.byteBuffer.getLong(offset);
            offset += 8;

            buffer.byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            this.entries[i].end = buffer.byteBuffer.getLong(offset);
            offset += 8;
        }

        return offset;
    }
}
