/*
 * Reads a one- or two-byte signed value into value[0] and returns the offset after it.
 */
package com.fenreto.rdplib;

public class PackedSignedValue {
    public static int parse(ReceivingBuffer buffer, int offset, int[] value) {
        int new_offset = offset;
        
        boolean twoBytes;
        value[0] = buffer.get8(new_offset);
        new_offset += 1;

        if ((value[0] & 0x80) != 0) {
            twoBytes = true;
        } else {
            twoBytes = false;
        }

        // Bit 0x40 is the sign: 0x7F gives -1, while 0x85 then 0x10 gives 0x0510.
        if ((value[0] & 0x40) != 0) {
            value[0] |= 0xffffffc0;
        } else {
            value[0] &= 0x3f;
        }

        if (twoBytes)	{
            value[0] <<= 8;
            value[0] += buffer.get8(new_offset);
            new_offset += 1;
        }
        return new_offset;
    }
}
