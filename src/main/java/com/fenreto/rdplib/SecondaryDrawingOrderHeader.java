/*
 * Reads the five-byte header of a secondary drawing order: a 16-bit little-endian length, 16-bit
 * extraFlags, and an 8-bit orderType whose values are the TS_CACHE_ constants.
 */
package com.fenreto.rdplib;

public class SecondaryDrawingOrderHeader
{
	public static final int GLYPH_ORDER_REV2 = 0x00000002;
	public static final int CG2_GLYPH_UNICODE_PRESENT = 0x00000001;
	public static final int TS_CACHE_COLOR_TABLE = 0x01;
	public static final int TS_CACHE_BITMAP_UNCOMPRESSED = 0x00;
	public static final int TS_CACHE_BITMAP_COMPRESSED = 0x02;
	public static final int TS_CACHE_GLYPH = 0x03;
	public static final int TS_CACHE_BITMAP_UNCOMPRESSED_REV2 = 0x04;
	public static final int TS_CACHE_BITMAP_COMPRESSED_REV2 = 0x05;
	public static final int TS_CACHE_BRUSH = 0x07;

	public static final int LENGTH_ADJUSTMENT = 13;
	
	public int orderLength = 0;
	public int extraFlags = 0;
	public int orderType = 0;
	
	int Extract( ReceivingBuffer buffer, int offset )
	{
		int new_offset = offset;
		// The stored length is the wire value plus LENGTH_ADJUSTMENT, so a wire value of 100 gives
		// orderLength 113.
		orderLength = buffer.get16LsbFirst( new_offset ) + LENGTH_ADJUSTMENT;
		new_offset += 2;
		extraFlags = buffer.get16LsbFirst( new_offset );
		new_offset += 2;
		orderType = buffer.get8( new_offset );
		new_offset += 1;
		return new_offset;
	}
}
