/*
 * Parses a multi-rectangle fill order: bounds, color bytes, an entry count and an encoded list of
 * delta rectangles, each gated by one bit of fieldFlags in order 0..8. The count from bit 7 sizes
 * the DeltaRectsField that is built when bit 8 is set.
 */
package com.fenreto.rdplib;

// Multi Opaque Rect Order Data (TS_MULTI_OPAQUERECT_ORDER)
public class MultiOpaqueRectOrderData{
	public CoordField mLeft = new CoordField();
	public CoordField mTop = new CoordField();
	public CoordField mWidth = new CoordField();
	public CoordField mHeight = new CoordField();
	public int mRedOrPaletteIndex = 0;
	public int mGreen = 0;
	public int mBlue = 0;
	//TS_DELTA_RECTS
	public DeltaRectsField mCodedDeltaList = null;
	/**
	 * This count is kept across parses, so a list that arrives without a fresh count uses the
	 * count from an earlier order on this object.
	 */
	private int mNumDeltaEntries = 0;
	
	int parse(ReceivingBuffer buffer, int offset, boolean delta, int fieldFlags) {
		int new_offset = offset;

		if (Utilities.fieldPresent(fieldFlags, 0))
			new_offset = mLeft.parse(buffer, new_offset, delta);
		if (Utilities.fieldPresent(fieldFlags, 1))
			new_offset = mTop.parse(buffer, new_offset, delta);
		if (Utilities.fieldPresent(fieldFlags, 2))
			new_offset = mWidth.parse(buffer, new_offset, delta);
		if (Utilities.fieldPresent(fieldFlags, 3))
			new_offset = mHeight.parse(buffer, new_offset, delta);
		if (Utilities.fieldPresent(fieldFlags, 4)) {
			mRedOrPaletteIndex = buffer.get8(new_offset);
			new_offset++;
		}
		if (Utilities.fieldPresent(fieldFlags, 5)) {
			mGreen = buffer.get8(new_offset);
			new_offset++;
		}			
		if (Utilities.fieldPresent(fieldFlags, 6)) {
			mBlue = buffer.get8(new_offset);
			new_offset++;
		}
		if (Utilities.fieldPresent(fieldFlags, 7)) {
			mNumDeltaEntries = buffer.get8(new_offset);
			new_offset++;
		}			
		if (Utilities.fieldPresent(fieldFlags, 8)) {
			// The header is parsed only to move the offset past it. The list length comes from
			// mNumDeltaEntries.
			VariableFieldHeader codedDeltaListDataSize = new VariableFieldHeader(2);
			new_offset = codedDeltaListDataSize.parse(buffer, new_offset);
			// A new list object replaces the previous one; when bit 8 is clear, the old list
			// stays.
			mCodedDeltaList = new DeltaRectsField(mNumDeltaEntries);
			new_offset = mCodedDeltaList.parse(buffer, new_offset);
		}
		return new_offset;	
	}
}
