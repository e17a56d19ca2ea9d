/*
 * Parses a destination block-transfer order whose fields persist between calls, so an order may
 * carry only the fields that changed.
 */
package com.fenreto.rdplib;

public class DstBltOrderData {
	CoordField		mLeft = new CoordField();
	CoordField		mTop = new CoordField();
	CoordField		mWidth = new CoordField();
	CoordField		mHeight = new CoordField();
	int				mRop3 = 0;

	/**
	 * Each of the five fields, in fixed order, is read only when Utilities.fieldPresent accepts
	 * its index 0 to 4 in fieldFlags; absent fields keep earlier values, and coordinates are
	 * deltas when delta is true.
	 */
	int parse(ReceivingBuffer buffer, int offset, boolean delta, int fieldFlags) {
    	int new_offset = offset;
    	
    	if (Utilities.fieldPresent(fieldFlags, 0)) {
    		new_offset = mLeft.parse(buffer, new_offset, delta);
    	}

    	if (Utilities.fieldPresent(fieldFlags, 1)) {
    		new_offset = mTop.parse(buffer, new_offset, delta);
    	}
    	
    	if (Utilities.fieldPresent(fieldFlags, 2)) {
    		new_offset = mWidth.parse(buffer, new_offset, delta);
    	}
    	
    	if (Utilities.fieldPresent(fieldFlags, 3)) {
    		new_offset = mHeight.parse(buffer, new_offset, delta);
    	}
    	
    	if (Utilities.fieldPresent(fieldFlags, 4)) {
    		// The raster operation is read as a single byte whether or not delta is set.
    		mRop3 = buffer.get8(new_offset); new_offset += 1;
    	}

    	return new_offset;		
	}
}
