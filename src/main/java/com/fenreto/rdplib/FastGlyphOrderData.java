/*
 * Parses one fast glyph entry, either a glyph cache index or a full glyph, then draws it.
 * parseVariableBytes must run first, because processData reads only the fields that parsing sets.
 */
package com.fenreto.rdplib;

public class FastGlyphOrderData extends GlyphOrderDataBase {
    protected int mCacheIndex;
	protected CacheGlyphDataRev2 mGlyph;
	
	@Override
	protected int parseVariableBytes(ReceivingBuffer buffer, int offset)
    {
		int newOffset = offset;
		newOffset = mDataSize.parse(buffer, newOffset);
		
		// Reset on each parse so that an index from an earlier entry is not reused when this entry
		// carries a full glyph.
		mCacheIndex = -1;
		if (mDataSize.mDataCount == 1)
		{
			// a single byte holds the glyph cache index
			mCacheIndex = buffer.get8(newOffset);
			
		} else {
			mGlyph = new CacheGlyphDataRev2();
			mGlyph.parse(buffer, newOffset);
		}
        // Skips exactly mDataCount bytes past the size field, whatever the glyph parser consumed.
        return newOffset+mDataSize.mDataCount;
    }

    @Override
	protected void processData(DrawingEngineInterface drawingEngine, GlyphCache cache, FragmentCache fragmentCache, int x, int y, boolean charIncEqualBmBase, boolean reversed, boolean vertical, int backColor, RdpRect backgroundRect)
    throws RdplibException
    {
		CacheGlyphDataBase glyph = null;
		if (mCacheIndex != -1)
		{
			glyph = cache.get(mCacheIndex);
		} else {
			cache.set(mGlyph);
			glyph = mGlyph;
		}
		if (glyph != null)
		{
			drawingEngine.drawGlyph(glyph, x, y, backColor, backgroundRect);
		} else {
            System.err.println("FastGlyphOrderData.processData: glyph is null, mCacheIndex="+mCacheIndex+", x="+x+", y="+y+", backColor="+ backColor);
    	}
    }

}
