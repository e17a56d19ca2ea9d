/*
 * Fixed-size glyph table; each glyph sits at its own cache index. get rejects indices outside the
 * table and returns null for empty slots.
 */
package com.fenreto.rdplib;

public class GlyphCache {
  
  private final CacheGlyphDataBase[] mCellArray;
  
  final int mEntrySize;
  
  public GlyphCache(int numberOfEntries, int entrySize)
  {
    mCellArray = new CacheGlyphDataBase[numberOfEntries];
    mEntrySize = entrySize;
  }
  
  int getNumberOfEntries()
  {
    return mCellArray.length;
  }
  
  /**
   * The slot comes from the glyph itself and replaces any earlier glyph there; the index is not
   * range-checked.
   */
  void set(CacheGlyphDataBase cacheGlyphDataInterface)
  {
    int index = cacheGlyphDataInterface.getCacheIndex();
    
    mCellArray[index] = cacheGlyphDataInterface;
  }
  
  CacheGlyphDataBase get(int index) throws RdplibException
  {
    if(index<0 || index>=mCellArray.length) {
      throw new RdplibException("Incorrect glyph cache index: "+index);
    }
    return mCellArray[index];
  }
  
}
