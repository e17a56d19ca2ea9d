package unnamed;

/**
 * Signed value in one or two bytes. Bit 0x80 of the first byte marks a second byte, bit 0x40 gives
 * the sign, and the remaining bits hold the magnitude.
 */
public final class CompactSignedInt {

    public int value = 0;
    
    public CompactSignedInt() {
        super();
    }

    public CompactSignedInt(byte offset) {
        value = 0;
    }

    public final int readFrom(ReceivingBuffer buffer, int offset) {
        value = buffer.buffer.get(offset) & 0xff;
        offset++;
        
        boolean sign = false;
        
        // If X is set, then it is negative value.
        if (0 != (value & 0x40))
        {
            sign = true;
            value &= ~0x40;
        }

        // If Y is set, then read one more byte and allow 14 bits of integer value
        if (0 != (value & 0x80))
        {
            value &= ~0x80;
            // Example: bytes 0xC1 0x02 give -(0x01 << 8 | 0x02) = -258.
            value = (value << 8) + (buffer.buffer.get(offset) & 0xff);
            offset++;
        }
        
        // Apply sign
        if (sign)
        {
            value = (-value);
        }
        
        return offset;
    }

    public final int writeTo(GrowableByteBuffer buffer, int pos) {
        int v = value;
        
        if (v < 0)
        {
            v = -v;
        }

        // The magnitude is what gets encoded, so the allowed range is -16383 to 16383.
        if (v > 0x3FFF)        // 14 bits limit
        {
            // Does not fit !!!
            throw new RuntimeException();
        }
        
        boolean continued = false;
        if (v > 0x3F)
        {
            continued = true;
        }
        
        // Continued value must be written first
        for (int i = 0; i < (continued ? 1 : 0); i++)
        {
            buffer.putByte(++pos, v & 0xff);
            v >>= 8;
        }

        // Only 6 bits remain beside the XY bits
        v &= 0x3F;

        // XY bit
        int xy = v;
        if (continued)
        {
            xy |= 0x80;
        }
        if (value < 0)
        {
            xy |= 0x40;
        }
        buffer.putByte(++pos, xy);
        
        // Returns the position of the last byte written, not the one after it.
        return pos;
    }
}
