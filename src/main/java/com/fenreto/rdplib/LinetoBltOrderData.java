/*
 * Reads the fields of a line order from a receiving buffer in a fixed bit order 0..9. Each field
 * is present only when its bit in fieldFlags is set. Unflagged fields keep the values from earlier
 * parses on the same object, and coordinates are parsed with the delta flag passed through to
 * CoordField.
 */
package com.fenreto.rdplib;

// TS_LINETO_ORDER
public class LinetoBltOrderData {

	public static final int TRANSPARENT = 0x01;
	public static final int OPAQUE = 0x02;

	CoordField	mStartX = new CoordField();
	CoordField	mStartY = new CoordField();
	CoordField	mEndX = new CoordField();
	CoordField	mEndY = new CoordField();
	int mRop2 = 0;
	GenericColor mPenColor = new GenericColor();

	int parse(ReceivingBuffer buffer, int offset, boolean delta, int fieldFlags) {
		int new_offset = offset;

		// Bits 0, 5, 7 and 8 are stepped over by their byte sizes without being stored. The offset
		// must still advance so that later fields line up.
		if (fieldPresent(fieldFlags, 0))
			new_offset += 2; // mBackMode
		if (fieldPresent(fieldFlags, 1))
			new_offset = mStartX.parse(buffer, new_offset, delta);
		if (fieldPresent(fieldFlags, 2))
			new_offset = mStartY.parse(buffer, new_offset, delta);
		if (fieldPresent(fieldFlags, 3))
			new_offset = mEndX.parse(buffer, new_offset, delta);
		if (fieldPresent(fieldFlags, 4))
			new_offset = mEndY.parse(buffer, new_offset, delta);
		if (fieldPresent(fieldFlags, 5))
			new_offset += 3; // mBackColor
		if (fieldPresent(fieldFlags, 6)) {
			mRop2 = buffer.get8(new_offset);
			new_offset++;
		}
		if (fieldPresent(fieldFlags, 7))
			new_offset += 1; // mPenStyle
		if (fieldPresent(fieldFlags, 8))
			new_offset += 1; // mPenWidth
		if (fieldPresent(fieldFlags, 9))
			new_offset = mPenColor.Extract(buffer, new_offset);

		return new_offset;
	}

	/**
	 * Index 0 tests mask 0x1, and index 9 tests mask 0x200.
	 */
	private static boolean fieldPresent(int fieldFlags, int index) {
		return (fieldFlags & (1 << index)) != 0;
	}

}
