/*
 * Decodes the optional fields of this drawing order, keeping values between calls so that absent
 * fields retain their last decoded value.
 */
package com.fenreto.rdplib;

public class ScrtBltOrderData
{
	CoordField mLeft = new CoordField();
	CoordField mTop = new CoordField();
	CoordField mWidth = new CoordField();
	CoordField mHeight = new CoordField();
	CoordField mSrcX = new CoordField();
	CoordField mSrcY = new CoordField();
	int mRop3 = 0;
	
	int parse( ReceivingBuffer buffer, int offset, boolean delta, int fieldFlags )
	{
		int new_offset = offset;
		if ( fieldPresent( fieldFlags, 0 ) )
		{
			new_offset = mLeft.parse( buffer, new_offset, delta );
		}
		if ( fieldPresent( fieldFlags, 1 ) )
		{
			new_offset = mTop.parse( buffer, new_offset, delta );
		}
		if ( fieldPresent( fieldFlags, 2 ) )
		{
			new_offset = mWidth.parse( buffer, new_offset, delta );
		}
		if ( fieldPresent( fieldFlags, 3 ) )
		{
			new_offset = mHeight.parse( buffer, new_offset, delta );
		}
		// mRop3 is a single byte at index 4, read between mHeight and mSrcX rather than after the
		// coordinates.
		if ( fieldPresent( fieldFlags, 4 ) )
		{
			mRop3 = buffer.get8(new_offset);
			++new_offset;
		}	
		if ( fieldPresent( fieldFlags, 5 ) )
		{
			new_offset = mSrcX.parse( buffer, new_offset, delta );
		}
		if ( fieldPresent( fieldFlags, 6 ) )
		{
			new_offset = mSrcY.parse( buffer, new_offset, delta );
		}
		return new_offset;
	}
	
	private static boolean fieldPresent( int fieldFlags, int index )
	{
		// Tests bit index of fieldFlags: with fieldFlags 0x13, indexes 0, 1 and 4 are present, so
		// only mLeft, mTop and mRop3 are read.
		return ( ( 1 << index ) & fieldFlags ) != 0;
	}
}
