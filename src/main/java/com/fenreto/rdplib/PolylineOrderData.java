/*
 * Decodes a polyline order: bits 0 to 6 of fieldFlags select start x and y, rop2, a skipped
 * two-byte field, pen colour, the delta count and the coded delta list.
 */
package com.fenreto.rdplib;

public class PolylineOrderData {
    public CoordField mXStart = new CoordField();
    public CoordField mYStart = new CoordField();
    public int mRop2 = 0;
    public GenericColor mPenColor = new GenericColor();
    public DeltaPtsField mCodedDeltaList = null;
    private int mNumDeltaEntries = 0;

    int parse(ReceivingBuffer buffer, int offset, boolean delta, int fieldFlags)
    {
        int new_offset = offset;
        if (Utilities.fieldPresent(fieldFlags, 0)) {
                new_offset = mXStart.parse(buffer, new_offset, delta);
        }

        if (Utilities.fieldPresent(fieldFlags, 1)) {
                new_offset = mYStart.parse(buffer, new_offset, delta);
        }

        if (Utilities.fieldPresent(fieldFlags, 2)) {
                mRop2 = buffer.get8(new_offset);
                new_offset += 1;
        }

        if (Utilities.fieldPresent(fieldFlags, 3)) {
                // 2-byte field, skipped
                new_offset += 2;
        }

        if (Utilities.fieldPresent(fieldFlags, 4)) {
                new_offset = mPenColor.Extract(buffer, new_offset);
        }

        if (Utilities.fieldPresent(fieldFlags, 5)) {
                // Stored between calls, so a list sent without bit 5 reuses the earlier count.
                mNumDeltaEntries = buffer.get8(new_offset);
                new_offset += 1;
        }

        if (Utilities.fieldPresent(fieldFlags, 6)) {
                VariableFieldHeader codedDeltaListDataSize = new VariableFieldHeader(1);
                new_offset = codedDeltaListDataSize.parse(buffer, new_offset);
                // A new list is made only when bit 6 is set; otherwise the previous one, or null,
                // remains.
                mCodedDeltaList = new DeltaPtsField(mNumDeltaEntries);
                // The return value is not used; the offset instead advances by the header's
                // mDataCount, so that count decides where the next field begins.
                mCodedDeltaList.parse(buffer, new_offset);
                new_offset += codedDeltaListDataSize.mDataCount;
        }

        return new_offset;
    }
}
