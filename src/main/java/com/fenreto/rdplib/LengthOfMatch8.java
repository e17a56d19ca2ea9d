/*
 * Decodes one match length from a bit stream with a prefix code of at most twelve prefix bits,
 * after calling LengthOfMatch.get. A single 0 bit means 3. A run of k 1 bits ended by a 0 selects
 * k+1 payload bits that are added to 2^(k+1), so lengths run from 3 to 8191 with no gaps. The
 * result goes to the inherited value field. Twelve 1 bits in a row set the inherited parsingError
 * instead.
 */
package com.fenreto.rdplib;

import flavor.BitstreamInterface;

import java.io.IOException;

public class LengthOfMatch8 extends LengthOfMatch
{
    @Override
    public int get(BitstreamInterface bs) throws IOException
    {
        int ret = 0;
        // Only super.get's result reaches ret; the bits read below are not counted in the return
        // value.
        ret += super.get(bs);
        bit0 = bs.getbits(1);
        if (bit0 == 0)
        {
            // This case consumes one bit and has no payload.
            value = 3;
        }

        else
        {
            bit1 = bs.getbits(1);
            if (bit1 == 0)
            {
                pre_value = bs.getbits(2);
                // Example: prefix bits 1,0 then 2 payload bits 10 give 4+2 = 6.
                value = 4 + pre_value;
            }
            else
            {
                bit2 = bs.getbits(1);
                if (bit2 == 0)
                {
                    pre_value = bs.getbits(3);
                    // Example: 110 then 111 gives 8+7 = 15, the top of this range. Length 16 needs
                    // the next, longer prefix.
                    value = 8 + pre_value;
                }
                else
                {
                    bit3 = bs.getbits(1);
                    if (bit3 == 0)
                    {
                        pre_value = bs.getbits(4);
                        value = 16 + pre_value;
                    }
                    else
                    {
                        bit4 = bs.getbits(1);
                        if (bit4 == 0)
                        {
                            pre_value = bs.getbits(5);
                            // Each base is a power of two, and its payload reaches exactly to the
                            // next base: 32 plus five bits spans 32..63.
                            value = 32 + pre_value;
                        }
                        else
                        {
                            bit5 = bs.getbits(1);
                            if (bit5 == 0)
                            {
                                pre_value = bs.getbits(6);
                                value = 64 + pre_value;
                            }
                            else
                            {
                                bit6 = bs.getbits(1);
                                if (bit6 == 0)
                                {
                                    pre_value = bs.getbits(7);
                                    value = 128 + pre_value;
                                }
                                else
                                {
                                    bit7 = bs.getbits(1);
                                    if (bit7 == 0)
                                    {
                                        pre_value = bs.getbits(8);
                                        value = 256 + pre_value;
                                    }
                                    else
                                    {
                                        bit8 = bs.getbits(1);
                                        if (bit8 == 0)
                                        {
                                            pre_value = bs.getbits(9);
                                            value = 512 + pre_value;
                                        }
                                        else
                                        {
                                            bit9 = bs.getbits(1);
                                            if (bit9 == 0)
                                            {
                                                pre_value = bs.getbits(10);
                                                value = 1024 + pre_value;
                                            }
                                            else
                                            {
                                                bit10 = bs.getbits(1);
                                                if (bit10 == 0)
                                                {
                                                    pre_value = bs.getbits(11);
                                                    value = 2048 + pre_value;
                                                }
                                                else
                                                {
                                                    // A twelfth 1 bit counts as an over-long prefix, and
                                                    // this method then assigns no value.
                                                    bit11 = bs.getbits(1);
                                                    if (bit11 == 0)
                                                    {
                                                        pre_value = bs.getbits(12);
                                                        // This is the largest accepted code: eleven 1 bits,
                                                        // a 0 and 12 payload bits give 4096..8191, using 24
                                                        // bits in all.
                                                        value = 4096 + pre_value;
                                                    }
                                                    else
                                                    {
                                                        // length prefix too long
                                                        parsingError = 1;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Holds the raw payload bits of the last decode, before the base is added.
     */
    int pre_value;
    /**
     * Holds the prefix bits of the last decode. Bits that were not reached keep their values from
     * earlier calls.
     */
    int bit0,bit1,bit2,bit3,bit4,bit5,bit6,bit7,bit8,bit9,bit10,bit11;

}
