/*
 * Block with AV id 6 holding one little-endian int; readFields skips a two-byte short before
 * reading it.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ShortHeaderPdu extends AvIdBlock {
    
    private int value;
    
    @Override
    protected final void readFields(final ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.getShort();
        this.value = buffer.getInt();
    }
    
    @Override
    public final int getAvId() {
        return 6;
    }
    
    /**
     * Writes the value and then two shorts, 4 and the same 6 that getAvId returns, advancing len
     * before each; len 0 passes 4, 6 and 8 and returns 8.
     */
    @Override
    public final int write(final GrowableByteBuffer buffer, int len) {
        buffer.putIntLittleEndian(len += 4, this.value);
        buffer.putShortLittleEndian(len += 2, 4);
        buffer.putShortLittleEndian(len += 2, 6);
        return len;
    }
}
