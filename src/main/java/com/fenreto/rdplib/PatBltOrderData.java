/*
 * Decodes a PatBlt order: bits 0 to 4 of fieldFlags select left, top, width, height and a one-byte
 * rop3, then BrushInfoField reads the brush fields.
 */
package com.fenreto.rdplib;

public class PatBltOrderData {
    CoordField _left = new CoordField();
    CoordField _top = new CoordField();
    CoordField _width = new CoordField();
    CoordField _height = new CoordField();
    int mRop3 = 0;
    BrushInfoField mBrushInfoField = new BrushInfoField();

    int Extract(ReceivingBuffer buffer, int offset, boolean delta, int fieldFlags)
    {
            //[MS-RDPEGDI] 2.2.2.2.1.1.1.2 PatBlt
        int new_offset = offset;
        // An array so the counter, 5 after the five tests below, reaches the brush parser by
        // reference and can be advanced there.
        int[] fieldIndex = new int[]{0};
        if (fieldPresent(fieldFlags, fieldIndex[0]++)) {
                new_offset = _left.parse(buffer, new_offset, delta);
        }

        if (fieldPresent(fieldFlags, fieldIndex[0]++)) {
                new_offset = _top.parse(buffer, new_offset, delta);
        }

        if (fieldPresent(fieldFlags, fieldIndex[0]++)) {
                new_offset = _width.parse(buffer, new_offset, delta);
        }

        if (fieldPresent(fieldFlags, fieldIndex[0]++)) {
                new_offset = _height.parse(buffer, new_offset, delta);
        }

        if (fieldPresent(fieldFlags, fieldIndex[0]++)) {
                mRop3 = buffer.get8(new_offset);
                new_offset += 1;
        }

        // The brush parser's return value is the final offset.
        return mBrushInfoField.parse(buffer, new_offset, fieldFlags, fieldIndex);
    }

    private static boolean fieldPresent(int fieldFlags, int index)
    {
        return (((1 << index) & fieldFlags) != 0);
    }
}
