/*
 * Block with AV id 0 that reads no fields and writes two zero shorts, advancing len by 2 before
 * each; len 10 passes 12 and then 14 and returns 14.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class PaddingBlock2 extends AvIdBlock {
   
    @Override
    protected final void readFields(final ByteBuffer buffer) {
    
    }
    
    @Override
    public final int getAvId() {
        return 0;
    }
    
    @Override
    public final int write(final GrowableByteBuffer buffer, int len) {
        buffer.putShortLittleEndian(len += 2, 0);
        buffer.putShortLittleEndian(len += 2, 0);
        return len;
    }
}
