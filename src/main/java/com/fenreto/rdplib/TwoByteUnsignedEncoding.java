/*
 * Decodes an unsigned value from one or two bytes, where bit 0x80 of the first byte means a second
 * byte follows.
 */
package com.fenreto.rdplib;

public class TwoByteUnsignedEncoding {
    //0 to 32767
    public int mValue = 0;

    int parse(ReceivingBuffer buffer, int offset){
        int new_offset = offset;
        mValue = buffer.get8(new_offset);
        new_offset++;
        if ((mValue & 0x80) != 0) //15 bit
        {
            mValue &= ~0x80;
            // Bytes 0x81 0x02 give (0x01 << 8) | 0x02 = 258. A single byte below 0x80 is used as
            // it is.
            mValue = (mValue << 8 | buffer.get8(new_offset));
            new_offset++;
        }
        return new_offset;
    }
}
