/*
 * Writes one cache definition, the maximum cell size and then the entry count, as 16-bit values,
 * and returns offset+4.
 */
package com.fenreto.rdplib;

public class GlyphCacheDefinition {

  public int cacheMaximumCellSize = 0;
  public int cacheEntries = 0;
  
  public int Apply (SendingBuffer buffer, int offset)
  {
    int new_offset = offset;
    
    new_offset+=2;
    buffer.set16LsbFirst(new_offset, cacheMaximumCellSize);
    new_offset+=2;
    buffer.set16LsbFirst(new_offset, cacheEntries);

    return new_offset;
  }
}
