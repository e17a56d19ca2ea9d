package unnamed;

/**
 * Unsigned value in one byte (0-127) or two bytes (up to 32767). Bit 0x80 of the first byte marks
 * a second byte.
 */
public final class CompactUnsignedInt {

    public int value = 0;
    
    public CompactUnsignedInt() {
        super();
    }
    
    public CompactUnsignedInt(int code) {
        value = code;
    }

    public final int readFrom(ReceivingBuffer buffer, int pos) {
        value = buffer.buffer.get(pos) & 0xff;
        pos++;
        
        // If Y is set, then read one more byte and allow 15 bits of integer value
        if (0 != (value & 0x80))
        {
            value &= ~0x80;
            // Example: bytes 0x81 0x02 give 0x0102 = 258.
            value = (value << 8) | (buffer.buffer.get(pos) & 0xff);
            pos++;
        }
        
        return pos;
    }

    public final int writeTo(GrowableByteBuffer buffer, int pos) {
        // Negative values are rejected as well as values above 15 bits.
        if (value < 0 || value > 0x7FFF)        // 15 bits limit
        {
            throw new RuntimeException();
        }
        
        boolean continued = false;
        if (value > 0x7F)
        {
            continued = true;
        }
        
        // Continued value must be written first
        if (continued)
        {
            buffer.putByte(++pos, value & 0xff);
        }
        
        // Y bit
        int y;
        if (continued)
        {
            y = value >> 8 & 0x7f | 0x80;
        }
        else
        {
            y = value;
        }
        
        buffer.putByte(++pos, y);
        
        // Returns the position of the last byte written.
        return pos;
    }
}
