/*
 * Decodes a literal byte or a copy offset from a bit stream, using a shorter prefix table than
 * LiteralOrCopyOffset64. Prefixes 0 and 10 give literals 0..127 and 128..255. Prefixes 1111, 1110
 * and 110 carry 6, 8 and 13 bits, giving offsets 0..63, 64..319 and 320..8511.
 */
package com.fenreto.rdplib;

import flavor.BitstreamInterface;

import java.io.IOException;

public class LiteralOrCopyOffset8 extends LiteralOrCopyOffset
{

    @Override
    public int get(BitstreamInterface bs) throws IOException
    {
        int ret = 0;
        // Clears isLiteral first, because the copy-offset branches never set it.
        ret += super.get(bs);
        bit0 = bs.getbits(1);
        if (bit0 == 0)
        {
            pre_value = bs.getbits(7);
            value = pre_value;
            isLiteral = 1;
        }

        else
        {
            bit1 = bs.getbits(1);
            if (bit1 == 0)
            {
                pre_value = bs.getbits(7);
                value = pre_value | 0x80;
                isLiteral = 1;
            }
            else
            {
                bit2 = bs.getbits(1);
                if (bit2 == 0)
                {
                    pre_value = bs.getbits(13);
                    // Example: 110 then 13 bits holding 10 gives 10+320 = 330.
                    value = pre_value + 64+256;
                }
                else
                {
                    bit3 = bs.getbits(1);
                    if (bit3 == 0)
                    {
                        pre_value = bs.getbits(8);
                        value = pre_value + 64;
                    }
                    else
                    {
                        pre_value = bs.getbits(6);
                        value = pre_value;
                    }
                }
            }
        }

        return ret;

    }

    int pre_value;
    int bit0,bit1,bit2,bit3;

}
