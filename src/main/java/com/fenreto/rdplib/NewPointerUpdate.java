package com.fenreto.rdplib;

public class NewPointerUpdate {
    int mBitsPerPixel;
    ColorPointerUpdateData mColorPointerUpdateData = new ColorPointerUpdateData();
    public int parse(ReceivingBuffer buffer, int offset) {
        int new_offset = offset;
        
        // xBpp (2 bytes): A 16-bit, unsigned integer. The target-to-source bit depth of the pointer
        // color data in the xorMaskData field. This MUST be a value in the following list: 1, 4, 8, 16, 24, or 32.
        mBitsPerPixel = buffer.get16LsbFirst(new_offset);
        new_offset += 2;
        new_offset = mColorPointerUpdateData.parse(buffer, new_offset);

        return new_offset;
    }
}
