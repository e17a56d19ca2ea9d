/*
 * Decodes the optional fields of a save-bitmap drawing order into fields that persist between
 * calls, so any field absent from fieldFlags keeps the value from an earlier order.
 */
package com.fenreto.rdplib;

public class SaveBitmapOrderData
{
	static final int SV_SAVEBITS = 0x00;
	static final int SV_RESTOREBITS = 0x01;
	
	long mSavedBitmapPosition = 0L;
	CoordField mLeft = new CoordField();
	CoordField mTop = new CoordField();
	CoordField mRight = new CoordField();
	CoordField mBottom = new CoordField();
	int mOperation = SaveBitmapOrderData.SV_SAVEBITS;

	/**
	 * Fields for flag indexes 0 to 5 are read in a fixed order, and each is read only if present.
	 * The returned offset is just past the last field read, so indexes 0 and 5 alone consume 5
	 * bytes.
	 */
	int parse( ReceivingBuffer buffer, int offset, boolean delta, int fieldFlags )
	{
		int new_offset = offset;
		if ( Utilities.fieldPresent( fieldFlags, 0 ) )
		{
			mSavedBitmapPosition = buffer.get32LsbFirst( new_offset );
			new_offset += 4;
		}
		if ( Utilities.fieldPresent( fieldFlags, 1 ) )
		{
			new_offset = mLeft.parse( buffer, new_offset, delta );
		}
		if ( Utilities.fieldPresent( fieldFlags, 2 ) )
		{
			new_offset = mTop.parse( buffer, new_offset, delta );
		}
		if ( Utilities.fieldPresent( fieldFlags, 3 ) )
		{
			new_offset = mRight.parse( buffer, new_offset, delta );
		}
		if ( Utilities.fieldPresent( fieldFlags, 4 ) )
		{
			new_offset = mBottom.parse( buffer, new_offset, delta );
		}
		if ( Utilities.fieldPresent( fieldFlags, 5 ) )
		{
			mOperation = buffer.get8( new_offset );
			new_offset += 1;
		}
		return new_offset;
	}
}
