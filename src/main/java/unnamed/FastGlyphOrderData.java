/*
 * Supplies the glyph part of the fast glyph order. The glyph comes either as a one-byte cache
 * index or as inline data. An inline glyph is stored in the cache and then drawn at the origin
 * computed by the base class.
 */
package unnamed;

/**
 * Draws the fast glyph ordering
 */
public final class FastGlyphOrderData extends FastGlyphBaseData {
  private int cacheIndex;
  private ShareDataPdu inlineGlyph;

  /**
   * Reads the glyph either as a cache index or as inline glyph data.
   */
  @Override
  protected final int readGlyphData(ReceivingBuffer reader, int byteIndex) {
    // The length read first decides the form: 1 means a single cache-index byte, and any other
    // value means inline glyph bytes. Either way byteIndex moves past indexCoder.value bytes.
    byteIndex = indexCoder.readGlyphData(reader, byteIndex);
    cacheIndex = -1;

    if (indexCoder.value == 1) {
      cacheIndex = reader.buffer.get(byteIndex);
      cacheIndex &= 0xFF;
    } else {
      inlineGlyph = new ShareDataPdu();
      inlineGlyph.read(reader, byteIndex);
    }
    byteIndex += indexCoder.value;
    return byteIndex;
  }

  /**
   * rendre le texte
   */
  @Override
  protected final void runInstructions(BitmapSurfaceRenderer gr, GlyphCache cache,
      RecordTable clips, int mFl, int mFr, boolean fHasFg, boolean fHasBg,
      boolean flOpRedundant, int backColor, IntRect glyphBounds) {

    final CursorBitmap glyph;
    // cacheIndex is reset to -1 on every read, so -1 reliably marks an inline glyph; mFl and mFr
    // here carry the origin from processData.
    if (cacheIndex != -1) {
      glyph = cache.get(cacheIndex);
    } else {
      cache.set(inlineGlyph);
      glyph = inlineGlyph;
    }

    if (glyph != null) {
      gr.drawGlyphs(glyph, mFl, mFr, backColor, glyphBounds);
    } else {
      System.err.println("FastGlyphOrderData.processData: glyph is null, mCacheIndex=" + cacheIndex
          + ", x=" + mFl + ", y=" + mFr + ", backColor=" + backColor);
    }
  }
}
