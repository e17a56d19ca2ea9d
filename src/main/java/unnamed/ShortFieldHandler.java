/*
 * Reads and writes a field of type 27 holding one unsigned 16-bit little-endian value; processing
 * it has no effect on the session.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;

import java.nio.ByteOrder;

/** Handler of a simple short field */
public final class ShortFieldHandler extends LayerHandler2 {

    private int value = 0;
    
    public ShortFieldHandler() {}
    
    /**
     * The byte argument is ignored, and this constructor always sets the value to 1.
     */
    public ShortFieldHandler(byte code) {
        value = 1;
    }
    
    @Override
    public final int getType() {
        return 27;
    }
    
    @Override
    public final int decode(ReceivingBuffer dataBuffer, int pos, int fieldSize) {
        dataBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        value = dataBuffer.buffer.getShort(pos) & 0xffff;
        return pos + 2;
    }
    
    @Override
    public final void process(RdpLayer session) { }
    
    @Override
    public final int encode(GrowableByteBuffer dataBuffer, int pos) {
        int code = value;
        // pos is advanced before the write, so the returned pos is two past the input.
        pos += 2;
        dataBuffer.putShortLittleEndian(pos, code);
        
        return pos;
    }
}
