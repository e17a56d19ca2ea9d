/*
 * Reads a glyph-text drawing order from a receiving buffer and draws it. parse fills only the
 * fields whose bits are set in fieldFlags, so fields that are not sent keep their values from the
 * previous call. process builds the background and opaque rectangles from those fields, fills the
 * opaque one, picks a glyph cache, and hands glyph drawing to the subclass through processData.
 * Subclasses supply the variable-length glyph bytes through parseVariableBytes.
 */
package com.fenreto.rdplib;

public abstract class GlyphOrderDataBase
{
	protected int mCacheId = 0;
	public static final int SO_FLAG_DEFAULT_PLACEMENT = 0x01;
	public static final int SO_HORIZONTAL = 0x02;
	public static final int SO_VERTICAL = 0x04;
	public static final int SO_REVERSED = 0x08;
	public static final int SO_ZERO_BEARINGS = 0x10;
	public static final int SO_CHAR_INC_EQUAL_BM_BASE = 0x20;
	public static final int SO_MAXEXT_EQUAL_BM_SIDE = 0x40;
	protected int mAccelFlags = 0;
	protected int mCharInc = 0;

	/**
	 * Bits tested against mOpTop when mOpBottom holds the 0xFFFF8000 marker; each set bit means
	 * that side is taken from the background rectangle.
	 */
	public static final int OPRECT_LEFT_ABSENT = 0x08;
	public static final int OPRECT_TOP_ABSENT = 0x04;
	public static final int OPRECT_RIGHT_ABSENT = 0x02;
	public static final int OPRECT_BOTTOM_ABSENT = 0x01;

	protected GenericColor mBackColor = new GenericColor();
	protected GenericColor mForeColor = new GenericColor();

	protected CoordField mBkLeft = new CoordField();
	protected CoordField mBkTop = new CoordField();
	protected CoordField mBkRight = new CoordField();
	protected CoordField mBkBottom = new CoordField();
	
	protected CoordField mOpLeft = new CoordField();
	protected CoordField mOpTop = new CoordField();
	protected CoordField mOpRight = new CoordField();
	protected CoordField mOpBottom = new CoordField();

	protected CoordField mX = new CoordField();
	protected CoordField mY = new CoordField();

	protected VariableFieldHeader mDataSize = new VariableFieldHeader(1);
	
	/**
	 * Field bit indexes run in wire order: 0 cache id, 1 char increment plus accel flags, 2 back
	 * color, 3 fore color, 4 to 7 background sides, 8 to 11 opaque sides, 12 and 13 x and y, 14
	 * variable bytes. Each present field advances new_offset past its bytes, and the result is the
	 * offset after the last field read. The delta flag is passed unchanged to every CoordField.
	 */
	int parse(ReceivingBuffer data, int offset, boolean delta, int fieldFlags)
	{
		int new_offset = offset;
		int filedIndex = 0;
		if (Utilities.fieldPresent(fieldFlags, filedIndex))
		{
			mCacheId = (int)data.get8(new_offset);
			new_offset++;
		}
		++filedIndex;
		if (Utilities.fieldPresent(fieldFlags, filedIndex))
		{
			mCharInc = (int)data.get8(new_offset);
			new_offset++;
			mAccelFlags = (int)data.get8(new_offset);
			new_offset++;
		}
		++filedIndex;
		if (Utilities.fieldPresent(fieldFlags, filedIndex))
		{
			new_offset = mBackColor.Extract(data, new_offset);
		}
		++filedIndex;
		if (Utilities.fieldPresent(fieldFlags, filedIndex))
		{
			new_offset = mForeColor.Extract(data, new_offset);
		}
		++filedIndex;
		if (Utilities.fieldPresent(fieldFlags, filedIndex))
		{
			new_offset = mBkLeft.parse(data, new_offset, delta);
		}
		++filedIndex;
		if (Utilities.fieldPresent(fieldFlags, filedIndex))
		{
			new_offset = mBkTop.parse(data, new_offset, delta);
		}
		++filedIndex;
		if (Utilities.fieldPresent(fieldFlags, filedIndex))
		{
			new_offset = mBkRight.parse(data, new_offset, delta);
		}
		++filedIndex;
		if (Utilities.fieldPresent(fieldFlags, filedIndex))
		{
			new_offset = mBkBottom.parse(data, new_offset, delta);
		}
		++filedIndex;
		if (Utilities.fieldPresent(fieldFlags, filedIndex))
		{
			new_offset = mOpLeft.parse(data, new_offset, delta);
		}
		++filedIndex;
		if (Utilities.fieldPresent(fieldFlags, filedIndex))
		{
			new_offset = mOpTop.parse(data, new_offset, delta);
		}
		++filedIndex;
		if (Utilities.fieldPresent(fieldFlags, filedIndex))
		{
			new_offset = mOpRight.parse(data, new_offset, delta);
		}
		++filedIndex;
		if (Utilities.fieldPresent(fieldFlags, filedIndex))
		{
			new_offset = mOpBottom.parse(data, new_offset, delta);
		}
		++filedIndex;
		if (Utilities.fieldPresent(fieldFlags, filedIndex))
		{
			new_offset = mX.parse(data, new_offset, delta);
		}
		++filedIndex;
		if (Utilities.fieldPresent(fieldFlags, filedIndex))
		{
			new_offset = mY.parse(data, new_offset, delta);
		}
		
		++filedIndex;
		if (Utilities.fieldPresent(fieldFlags, filedIndex))
		{
			new_offset = parseVariableBytes(data, new_offset);
		}
		
		return new_offset;
	}

	/**
	 * Reads the order's variable-length glyph bytes starting at offset and returns the offset
	 * after them.
	 */
	protected abstract int parseVariableBytes(ReceivingBuffer wordDataBuffer, int offset);
	
	public void process(DrawingEngineInterface drawingEngine, GlyphCache[] glyphCacheArray, FragmentCache fragmentCache, int bitsPerPixel, int[] currentColorPalette, RdpRect clippingRect) throws RdplibException
	{
		// Right and bottom are sent inclusive, so one is added to each to make them exclusive.
		// Nothing is drawn unless this rectangle intersects the clip.
		RdpRect backgroundRect = new RdpRect(mBkLeft.mValue, mBkTop.mValue, mBkRight.mValue + 1, mBkBottom.mValue + 1) ;
		if (backgroundRect.intersect(clippingRect))
		{
			RdpRect opaqueRect = new RdpRect();
			
			// 0xFFFF8000 is -32768 as an int and marks the opaque rectangle as sent in short form.
			// Otherwise all four sides are used directly.
			if (0xFFFF8000 != mOpBottom.mValue)
			{
				opaqueRect.left = mOpLeft.mValue;
				opaqueRect.top = mOpTop.mValue;
				opaqueRect.right = mOpRight.mValue + 1;
				opaqueRect.bottom = mOpBottom.mValue + 1;
			}
			else
			{
				opaqueRect.left = (mOpTop.mValue & OPRECT_LEFT_ABSENT) == 0 ? mOpLeft.mValue : mBkLeft.mValue;
				opaqueRect.top = (mOpTop.mValue & OPRECT_TOP_ABSENT) == 0 ? mOpTop.mValue : mBkTop.mValue;
				opaqueRect.right = ((mOpTop.mValue & OPRECT_RIGHT_ABSENT) == 0 ? mOpRight.mValue : mBkRight.mValue) + 1;
				opaqueRect.bottom = ((mOpTop.mValue & OPRECT_BOTTOM_ABSENT) == 0 ? mOpBottom.mValue : mBkBottom.mValue) + 1;
			}
			// The opaque rectangle is filled with the fore color; the back color is passed to
			// processData instead.
			int foreColor = Utilities.convertPrototype1((byte)mForeColor._redOrPaletteIndex, (byte)mForeColor._green, (byte)mForeColor._blue, bitsPerPixel, currentColorPalette);
			if (!opaqueRect.isEmpty())
			{
				if (opaqueRect.intersect(clippingRect))
				{
					drawingEngine.drawOpaqueRect(opaqueRect, foreColor);
				}
			}
			
			// Only the upper bound is checked; an index at or past the array length throws rather
			// than indexing out of range.
			if (mCacheId >= glyphCacheArray.length)
			{
				throw new RdplibException("Incorrect Glyph Cache index: " + mCacheId);
			}
			GlyphCache glyphCache = glyphCacheArray[mCacheId];
			// When the same -32768 marker is present, x falls back to the background left and y to
			// the background top.
			int x = 0xFFFF8000 != mX.mValue ? mX.mValue : mBkLeft.mValue;
			int y = 0xFFFF8000 != mY.mValue ? mY.mValue : mBkTop.mValue;
			int backColor = Utilities.convertPrototype1((byte)mBackColor._redOrPaletteIndex, (byte)mBackColor._green, (byte)mBackColor._blue, bitsPerPixel, currentColorPalette);
			// Decodes three accel bits into booleans. SO_CHAR_INC_EQUAL_BM_BASE gives relative
			// placement, SO_REVERSED gives reversed bits and SO_VERTICAL gives vertical
			// orientation.
			processData(drawingEngine, glyphCache, fragmentCache, x, y, (mAccelFlags & SO_CHAR_INC_EQUAL_BM_BASE) != 0, (mAccelFlags & SO_REVERSED) != 0, (mAccelFlags & SO_VERTICAL) != 0, backColor, backgroundRect);
		}
	}

	protected abstract void processData(DrawingEngineInterface drawingEngine, GlyphCache glyphCache, FragmentCache fragmentCache, int x, int y,
			boolean isRelativeGlyphPlacement, boolean reverseBits, boolean verticalOrientation, int backColor,
			RdpRect backgroundRect) throws RdplibException;
}
