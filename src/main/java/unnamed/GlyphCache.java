/*
 * Fixed-size table of CursorBitmap entries, where each entry is stored at the slot given by its
 * own getIndex(). The size comes from numberOfEntries, and maximumCacheSize is only kept in
 * capacity. For an index outside 0 to length - 1, both set and get print it to standard error and
 * throw ArrayIndexOutOfBoundsException. get returns null for a slot never set.
 */
package unnamed;

public final class GlyphCache
{
    final CursorBitmap[] glyphs;
    final int capacity;
    public GlyphCache(int numberOfEntries, int maximumCacheSize)
    {
        glyphs = new CursorBitmap[numberOfEntries];
        capacity = maximumCacheSize;
    }
    public final void set(CursorBitmap glyph) {
        int index;
        if ((index = glyph.getIndex()) < 0 || index >= glyphs.length) {
            System.err.println("Out of bound index int GlyphCache.set(), index: " + index + 
                    ", array length: " + glyphs.length);
            throw new ArrayIndexOutOfBoundsException();
        }
        glyphs[index] = glyph;
    }
    final CursorBitmap get(int index) {
        if (index < 0 || index >= glyphs.length) {
            System.err.println("Out of bound index int GlyphCache.get(), index: " + index + 
                    ", array length: " + glyphs.length);
            throw new ArrayIndexOutOfBoundsException();
        }
        return glyphs[index];
    }
}
