/*
 * Encodes a fixed body of two 16-bit codes from the caller, a 16-bit 4 and a 32-bit 0.
 */
package unnamed;

public final class FixedFieldsPdu extends ValueEncoder {

    private int primary = 0, secondary = 0;
    
    public FixedFieldsPdu(int code, int secCode) {
        primary = code;
        secondary = secCode;
    }
    
    /** Encodes PDU body data */
    @Override
    public final int encode(GrowableByteBuffer dataBuffer, int pos) {
        int code = primary;
        // Each write advances pos first, so starting from 0 the fields land at 4, 6, 8 and 12, and
        // 12 is returned; the first two bytes are skipped.
        int pos2 = pos + 2 + 2;
        dataBuffer.putShortLittleEndian(pos2, code);
        pos = pos2;
        
        code = secondary;
        pos2 = pos + 2;
        dataBuffer.putShortLittleEndian(pos2, code);
        pos = pos2;
        
        IntHolder4 intRef = new IntHolder4();
        pos2 = pos + 2;
        intRef.value = 4;
        dataBuffer.putShortLittleEndian(pos2, intRef.value);
        pos = pos2 + 4;
        dataBuffer.putIntLittleEndian(pos, 0);
        
        return pos;
    }
}
