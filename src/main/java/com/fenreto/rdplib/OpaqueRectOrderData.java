/*
 * Decodes an opaque-rectangle order: bits 0 to 6 of fieldFlags select, in order, left, top, width,
 * height and three one-byte colour values, and only selected fields are read.
 */
package com.fenreto.rdplib;

public class OpaqueRectOrderData {
    CoordField _left = new CoordField();
    CoordField _top = new CoordField();
    CoordField _width = new CoordField();
    CoordField _height = new CoordField();
    int _redOrPaletteIndex = 0;
    int _green = 0;
    int _blue = 0;

    /**
     * Unselected fields keep their values from earlier calls; for example flags 0x70 reads just
     * the three colour bytes and returns offset + 3.
     */
    int Extract(ReceivingBuffer buffer, int offset, boolean delta, int fieldFlags) {
        int new_offset = offset;
        
        if (fieldPresent(fieldFlags, 0)) {
            new_offset = _left.parse(buffer, new_offset, delta);
        }

        if (fieldPresent(fieldFlags, 1)) {
            new_offset = _top.parse(buffer, new_offset, delta);
        }

        if (fieldPresent(fieldFlags, 2)) {
            new_offset = _width.parse(buffer, new_offset, delta);
        }

        if (fieldPresent(fieldFlags, 3)) {
            new_offset = _height.parse(buffer, new_offset, delta);
        }

        if (fieldPresent(fieldFlags, 4)) {
            _redOrPaletteIndex = buffer.get8(new_offset);
            new_offset += 1;
        }

        if (fieldPresent(fieldFlags, 5)) {
            _green = buffer.get8(new_offset);
            new_offset += 1;
        }

        if (fieldPresent(fieldFlags, 6)) {
            _blue = buffer.get8(new_offset);
            new_offset += 1;
        }

        return new_offset;
    }

    private static boolean fieldPresent(int fieldFlags, int index) {
        // Tests one bit; index 2 with flags 0x05 gives 0x04 & 0x05, which is non-zero.
        return (((1 << index) & fieldFlags) != 0);
    }
}
