/*
 * Handles a field of type 28 that holds a 32-bit little-endian value followed by four more bytes,
 * and passes part of the value to the session as server capability flags.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;

import java.nio.ByteOrder;

/** Handler of a simple integer field */
public final class IntFieldHandler extends LayerHandler2 {

    private int value = 0;
    
    public IntFieldHandler() {}
    
    public IntFieldHandler(int code) {
        value = code;
    }
    
    @Override
    public final int getType() {
        return 28;
    }
    
    @Override
    public final int decode(ReceivingBuffer dataBuffer, int pos, int fieldSize) {
        dataBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        value = dataBuffer.buffer.getInt(pos);
        return pos + 4 + 4;         // Value followed by four more bytes
    }
    
    @Override
    public final void process(RdpLayer session) {
        // Only the bits under mask 0x50 are kept; for example 0x53 becomes 0x50.
        session.serverCapabilityFlags = value & 0x50;
    }
    
    @Override
    public final int encode(GrowableByteBuffer dataBuffer, int pos) {
        int code = value;
        // Writes a zero int, then the value four bytes further on, and returns pos plus 8.
        pos += 4;
        dataBuffer.putIntLittleEndian(pos, 0);
        pos += 4;
        dataBuffer.putIntLittleEndian(pos, code);
        
        return pos;
    }
}
