/*
 * Decodes a signed value from one or two bytes. Bit 0x40 of the first byte is the sign, bit 0x80
 * marks that a second byte follows, and the remaining bits form the magnitude.
 */
package com.fenreto.rdplib;

public class TwoByteSignedEncoding {
    //-16383 to 16383
    public int mValue = 0;

    int parse(ReceivingBuffer buffer, int offset){
        boolean negative = false;
        int new_offset = offset;
        mValue = buffer.get8(new_offset);
        new_offset++;
        if ((mValue & 0x40) != 0){
            negative = true;
            mValue &= (~0x40);
        }

        if ((mValue & 0x80) != 0) //two-byte form
        {
            mValue &= ~0x80;
            // For example, bytes 0xC1 0x02 clear to 0x01, give (1 << 8) + 2 = 258, and are then
            // negated to -258.
            mValue = ( mValue << 8 ) + buffer.get8(new_offset);
            new_offset++;
        }

        if(negative)
            mValue = -mValue;

        return new_offset;
    }
}
