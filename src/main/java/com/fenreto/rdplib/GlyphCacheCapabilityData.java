/*
 * Builds the glyph cache capability set from the sizes of the client's glyph and fragment caches.
 * apply writes 48 bytes: pad, support level, the fragment definition, then ten glyph definitions,
 * last first.
 */
package com.fenreto.rdplib;

public class GlyphCacheCapabilityData extends CapabilityData {

  public static final int GLYPH_SUPPORT_NONE = 0x0000;
  public static final int GLYPH_SUPPORT_PARTIAL = 0x0001;
  public static final int GLYPH_SUPPORT_FULL = 0x0002;
  public static final int GLYPH_SUPPORT_ENCODE = 0x0003;
  
  public int GlyphSupportLevel = GLYPH_SUPPORT_NONE; 

  private final GlyphCacheDefinition[] mGlyphCacheDefinitionArray = new GlyphCacheDefinition[10];
  private final GlyphCacheDefinition mFragmentCacheDefintion;
  
  /**
   * Slots beyond the supplied caches get zeroed definitions, so apply always writes exactly ten.
   */
  GlyphCacheCapabilityData(GlyphCache[] glyphCacheArray, FragmentCache fragmentCache) {
    for(int i = 0; i<glyphCacheArray.length; i++) {
      mGlyphCacheDefinitionArray[i] = new GlyphCacheDefinition();
      mGlyphCacheDefinitionArray[i].cacheEntries = glyphCacheArray[i].getNumberOfEntries();
      mGlyphCacheDefinitionArray[i].cacheMaximumCellSize = glyphCacheArray[i].mEntrySize;
    }
    
    for(int i = glyphCacheArray.length; i<mGlyphCacheDefinitionArray.length; i++) {
      mGlyphCacheDefinitionArray[i] = new GlyphCacheDefinition();
    }
    
    mFragmentCacheDefintion = new GlyphCacheDefinition();
    mFragmentCacheDefintion.cacheEntries = fragmentCache.getNumberOfEntries();
    mFragmentCacheDefintion.cacheMaximumCellSize = fragmentCache.mEntrySize;
    
  }
  
  
  @Override
  public int apply(SendingBuffer buffer, int offset) {
       
    int new_offset = offset;
    
    // Pad is 0
    new_offset+=2;
    buffer.set16LsbFirst(new_offset, 0);
    new_offset+=2;
    buffer.set16LsbFirst(new_offset, GlyphSupportLevel);
    
    new_offset = mFragmentCacheDefintion.Apply(buffer, new_offset);
    
    // Goes from last to first, matching the reverse field order used across apply.
    for(int i = mGlyphCacheDefinitionArray.length-1; i>=0; i--) {   
      new_offset = mGlyphCacheDefinitionArray[i].Apply(buffer, new_offset);
    }
    
    return new_offset;
  }

  /**
   * Nothing is read from the server's set; the offset comes back unchanged.
   */
  @Override
  public int parse(ReceivingBuffer buffer, int offset, int length) {
    return offset;
  }
  
  public int getType()
  {
    return 16;
  }

  @Override
  public void beProcessed(RdpLayer rdpLayer) {
    throw new RuntimeException();
  }
  
}
