/*
 * Parses the fields of a blit order that carries a cache id, a cache index and source coordinates,
 * with each field gated by one bit of fieldFlags. A one-element array carries the current bit
 * index, so an optional BrushInfoField can use bits in the middle and the cache index bit is read
 * after it. Unflagged fields keep their values from earlier parses.
 */
package com.fenreto.rdplib;

public class MemBltOrderData {

	static final int TS_BITMAPCACHE_SCREEN_ID = 0xff;
	static final int BITMAPCACHE_WAITING_LIST_INDEX = 0x7fff;

	int mCacheId = 0;
	int mColorTableIndex = 0;
	CoordField mLeft = new CoordField();
	CoordField mTop = new CoordField();
	CoordField mWidth = new CoordField();
	CoordField mHeight = new CoordField();
	int mRop3 = 0;
	CoordField mXSrc = new CoordField();
	CoordField mYSrc = new CoordField();
	BrushInfoField mBrushInfoField = null;
	int mCacheIndex = 0;
	
	MemBltOrderData(BrushInfoField brushInfoField) {
		mBrushInfoField = brushInfoField;
	}

	int parse(ReceivingBuffer buffer, int offset, boolean delta, int fieldFlags) {
		int new_offset = offset;
		// This is an array rather than an int so that BrushInfoField.parse can advance the same
		// bit counter.
		int fieldIndex[] = {0}; 	
		// Bit 0 covers two bytes at once: the cache id, then the color table index.
		if (Utilities.fieldPresent(fieldFlags, fieldIndex[0]++)) {
			mCacheId = buffer.get8(new_offset);
			new_offset++;
			mColorTableIndex = buffer.get8(new_offset);
			new_offset++;
		}
		if (Utilities.fieldPresent(fieldFlags, fieldIndex[0]++))
			new_offset = mLeft.parse(buffer, new_offset, delta);
		if (Utilities.fieldPresent(fieldFlags, fieldIndex[0]++))
			new_offset = mTop.parse(buffer, new_offset, delta);
		if (Utilities.fieldPresent(fieldFlags, fieldIndex[0]++))
			new_offset = mWidth.parse(buffer, new_offset, delta);
		if (Utilities.fieldPresent(fieldFlags, fieldIndex[0]++))
			new_offset = mHeight.parse(buffer, new_offset, delta);
		if (Utilities.fieldPresent(fieldFlags, fieldIndex[0]++)) {
			mRop3 = buffer.get8(new_offset);
			new_offset++;
		}
		if (Utilities.fieldPresent(fieldFlags, fieldIndex[0]++))
			new_offset = mXSrc.parse(buffer, new_offset, delta);
		if (Utilities.fieldPresent(fieldFlags, fieldIndex[0]++))
			new_offset = mYSrc.parse(buffer, new_offset, delta);
		// Without a brush field, the cache index is at bit 8. With one, it is at whatever index
		// fieldIndex holds after the brush parse.
		if (mBrushInfoField != null) {
			new_offset = mBrushInfoField.parse(buffer, new_offset, fieldFlags, fieldIndex);
		}
		if (Utilities.fieldPresent(fieldFlags, fieldIndex[0]++)) {
			mCacheIndex = buffer.get16LsbFirst(new_offset);
			new_offset += 2;
		}
		return new_offset;	
	}
}
