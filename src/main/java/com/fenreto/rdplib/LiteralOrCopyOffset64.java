/*
 * Decodes one token from a bit stream as either a literal byte or a copy offset. Prefixes 0 and 10
 * each carry 7 bits, giving literals 0..127 and 128..255. Prefixes 11111, 11110, 1110 and 110
 * carry 6, 8, 11 and 16 bits, giving offsets 0..63, 64..319, 320..2367 and 2368..67903. Results go
 * into the inherited isLiteral and value fields.
 */
package com.fenreto.rdplib;

import flavor.BitstreamInterface;

import java.io.IOException;

public class LiteralOrCopyOffset64 extends LiteralOrCopyOffset
{

    @Override
    public int get(BitstreamInterface bs) throws IOException
    {
        int ret = 0;
        // This call must run first. Only the literal branches set isLiteral, so the copy-offset
        // branches rely on this reset to 0.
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
                // OR with 0x80 sets the high bit; for example, payload 5 gives literal 133.
                value = pre_value | 0x80;
                isLiteral = 1;
            }
            else
            {
                bit2 = bs.getbits(1);
                if (bit2 == 0)
                {
                    pre_value = bs.getbits(16);
                    value = pre_value + 64+256+2048;
                }
                else
                {
                    bit3 = bs.getbits(1);
                    if (bit3 == 0)
                    {
                        pre_value = bs.getbits(11);
                        value = pre_value + 64+256;
                    }
                    else
                    {
                        bit4 = bs.getbits(1);
                        if (bit4 == 0)
                        {
                            pre_value = bs.getbits(8);
                            // Example: 11110 then 00000101 gives 5+64 = 69.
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
        }

        return ret;

    }

    int pre_value;
    int bit0,bit1,bit2,bit3,bit4;

}
