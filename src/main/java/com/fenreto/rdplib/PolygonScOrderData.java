/*
 * Decodes a polygon order with a solid colour: bits 0 to 6 of fieldFlags select start x and y,
 * rop2, fill mode, brush colour, the delta count and the coded delta list, read in that order.
 */
package com.fenreto.rdplib;

public class PolygonScOrderData {
    static final int ALTERNATE = 1;
    static final int WINDING = 2;

    CoordField mXStart = new CoordField();
    CoordField mYStart = new CoordField();
    int mRop2 = 0;
    int mFillMode = 0;
    GenericColor mBrushColor = new GenericColor();
    DeltaPtsField mCodedDeltaList = null;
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
                mFillMode = buffer.get8(new_offset);
                new_offset += 1;
        }

        if (Utilities.fieldPresent(fieldFlags, 4)) {
                new_offset = mBrushColor.Extract(buffer, new_offset);
        }

        if (Utilities.fieldPresent(fieldFlags, 5)) {
                // Kept across calls, so a list sent without bit 5 uses the count from an earlier
                // order.
                mNumDeltaEntries = buffer.get8(new_offset);
                new_offset += 1;
        }

        if (Utilities.fieldPresent(fieldFlags, 6)) {
                // A size header precedes the list; the list is rebuilt only when bit 6 is set,
                // otherwise the previous list, or null, stays.
                VariableFieldHeader codedDeltaListDataSize = new VariableFieldHeader(1);
                new_offset = codedDeltaListDataSize.parse(buffer, new_offset);
                mCodedDeltaList = new DeltaPtsField(mNumDeltaEntries);
                // The offset comes from what the list parser consumed.
                new_offset = mCodedDeltaList.parse(buffer, new_offset);
        }

        return new_offset;
    }
}
