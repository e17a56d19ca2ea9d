/*
 * Reads and writes a fixed 36-byte block of times and attributes. readFrom parses from an absolute
 * offset and returns the offset after the block. writeTo emits the block, and applyTo passes this
 * record to the renderer's setBasicInformation.
 */
package unnamed;

import java.nio.ByteOrder;

/**
 * Fixed 36-byte record: one 4-byte int and four 8-byte longs. On the wire the order is
 * creationTime, lastAccessTime, lastWriteTime, changeTime, then fileAttributes.
 */
public final class TimeInfo implements WireCodec {
    int fileAttributes;
    long changeTime;
    long lastWriteTime;
    long lastAccessTime;

    long creationTime;

    @Override
    public final int writeTo(GrowableByteBuffer output) {
        // The offsets are end positions in a buffer that fills from the end. fileAttributes at 4
        // lands last and creationTime at 36 lands first, matching readFrom's order.
        output.putIntLittleEndian(4, this.fileAttributes);
        output.putLong(12, this.changeTime);
        output.putLong(20, this.lastWriteTime);
        output.putLong(28, this.lastAccessTime);
        output.putLong(36, this.creationTime);
        return 36;
    }

    @Override
    public final int readFrom(ReceivingBuffer input, int offset) {
        int len0 = 8;
        int next0 = len0 + offset;
        input.buffer.order(ByteOrder.LITTLE_ENDIAN);
        creationTime = input.buffer.getLong(offset);
        offset = next0;
        int len1 = 8;
        int next1 = len1 + offset;
        input.buffer.order(ByteOrder.LITTLE_ENDIAN);
        lastAccessTime = input.buffer.getLong(offset);
        offset = next1;
        int len2 = 8;
        int next2 = len2 + offset;
        input.buffer.order(ByteOrder.LITTLE_ENDIAN);
        lastWriteTime = input.buffer.getLong(offset);
        offset = next2;
        int len3 = 8;
        int next3 = len3 + offset;
        input.buffer.order(ByteOrder.LITTLE_ENDIAN);
        changeTime = input.buffer.getLong(offset);
        offset = next3;
        int len4 = 4;
        int next4 = len4 + offset;
        input.buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.fileAttributes = input.buffer.getInt(offset);
        offset = next4;
        return offset;
    }

    @Override
    public final int applyTo(GraphicsRenderer renderer) {
        int f = renderer.setBasicInformation(this);
        return f;
    }

}
