/*
 * Decodes a fast index glyph order: parseVariableBytes reads a length through mDataSize and copies
 * that many bytes into mData, and processData later walks those bytes to draw text. In
 * processData, a 0xff byte stores the bytes just before it as a fragment in the FragmentCache, and
 * a 0xfe byte replays a stored fragment. Every other byte is a glyph cache index that drawGlyph
 * draws. Position and read cursor live in one-element arrays, so every drawGlyph call moves the
 * same pen and consumes bytes from the same stream.
 */
package com.fenreto.rdplib;

public class FastIndexOrderData extends GlyphOrderDataBase {

  /**
   * Raw glyph and fragment byte stream; it stays null until parseVariableBytes runs, so
   * processData must not be called before it.
   */
  public byte[] mData = null;

  @Override
  protected int parseVariableBytes(ReceivingBuffer buffer, int offset)
  {
    int new_offset = offset;
    
    new_offset = mDataSize.parse(buffer, new_offset);

    // Reuses the previous array when the new count matches its length, so repeated orders of equal
    // size allocate nothing.
    if((null==mData) || (mData.length!=mDataSize.mDataCount)) {
      mData = new byte[mDataSize.mDataCount];
    }

    buffer.getByteArray(new_offset, mData, 0, mDataSize.mDataCount);
    
    new_offset+=mDataSize.mDataCount;
    
    return new_offset;
  }

  /**
   * Bytes are handled strictly in sequence, so a fragment's glyphs are already drawn by the
   * default branch before its 0xff marker stores them.
   */
  @Override
  protected void processData(
                              DrawingEngineInterface drawingEngine,
                              GlyphCache cache,
                              FragmentCache fragmentCache,
                              int x,
                              int y, 
                              boolean charIncEqualBmBase, 
                              boolean reversed,
                              boolean vertical, 
                              int backColor, 
                              RdpRect backgroundRect) throws RdplibException {
    
    // One-element arrays let drawGlyph advance the pen and the cursor in place, so the next byte
    // and the next glyph continue from where the last call stopped.
    int[] x_array = new int[1];
    int[] y_array = new int[1];
    
    x_array[0] = x;
    y_array[0] = y;
    
    int[] index = new int[1];
    
    while(index[0]<mData.length){

      switch(mData[index[0]] & 0xff) {
        // Fragment definition: marker, cache slot, then fragment length.
        case 0xff:
        {
          index[0]++;
          
          if(index[0]+2>mData.length) {
            throw new RdplibException("Incomplete fragment definition in fast index order.");
          }
          
          int cacheIndex = mData[index[0]++] & 0xff;
          int fragmentLength = mData[index[0]++] & 0xff;

          if(cacheIndex>=fragmentCache.getNumberOfEntries()) {
            throw new RdplibException("Incorrect fragment cache index: "+cacheIndex);
          }

          // index now points past the marker and its two bytes, so index-3 is the marker itself;
          // for example, a 4-byte fragment at 0..3 with its marker at 4 leaves index 7, and 7-3-4
          // gives start 0.
          byte[] fragmentData = new byte[fragmentLength];
          
          // the fragment bytes precede the 0xff marker
          int fragmentOffset = index[0]-3-fragmentLength;
          if(fragmentOffset<0) {
            throw new RdplibException("Incorrect fragment length: "+fragmentLength);
          }
          System.arraycopy(mData, fragmentOffset, fragmentData, 0, fragmentLength);
          
          // A fresh copy is stored, so later parses that overwrite mData leave the cached fragment
          // intact.
          fragmentCache.set(cacheIndex, fragmentData);

          break;
        }
        case 0xfe:
        {
          index[0]++;
          if(index[0]>=mData.length) {
            throw new RdplibException("Incomplete fragment reference in fast index order.");
          }
          int fragmentCacheIndex = mData[index[0]++]&0xff;
          if(fragmentCacheIndex>=fragmentCache.getNumberOfEntries()) {
            throw new RdplibException("Incorrect fragment cache index: "+fragmentCacheIndex);
          }
          FragmentCacheEntry fragmentCacheEntry = fragmentCache.get(fragmentCacheIndex);

          int distanceBetweenFragments = 0;
          // With charIncEqualBmBase set, the step before a replay stays 0 and glyph widths move
          // the pen instead. A nonzero mCharInc is used as the step and no step bytes are read;
          // otherwise one byte gives it, and the value 128 means two more bytes follow, low byte
          // first (0x80 0x34 0x12 gives 0x1234).
          if(!charIncEqualBmBase) {
            distanceBetweenFragments = mCharInc;
            if(0==distanceBetweenFragments) {
              distanceBetweenFragments = mData[index[0]++]&0xff;
              if(128==distanceBetweenFragments) {
                distanceBetweenFragments = (mData[index[0]++]&0xff) | ((mData[index[0]++]&0xff)<<8);
              }
            }
            
            if(reversed) {
              distanceBetweenFragments = -distanceBetweenFragments;
            }
          }
          
          if(vertical) {
            y_array[0]+=distanceBetweenFragments;
          }
          else {
            x_array[0]+=distanceBetweenFragments;
          }
  
          int[] fragmentIndex = new int[1];
          fragmentIndex[0] = 0;
  
          // A slot that was never defined has a null entry, and referencing it draws nothing.
          if(null!=fragmentCacheEntry) {
          while(fragmentIndex[0]<fragmentCacheEntry.data.length) {
            
            drawGlyph(drawingEngine,mCharInc,cache,fragmentCacheEntry.data, fragmentIndex, x_array, y_array, charIncEqualBmBase, reversed, vertical, backColor, backgroundRect);
          }
          }
          break;
        }
        // Any other byte is a glyph index; drawGlyph consumes it together with any step bytes that
        // follow.
        default:
        {
          drawGlyph(drawingEngine, mCharInc,cache,mData, index, x_array, y_array, charIncEqualBmBase, reversed, vertical, backColor, backgroundRect);      
        }
      }
    }
  }
  
  
  /**
   * Reads one glyph index and, when needed, the step from data at index[0], advancing index past
   * both. The step is applied to x or y (y when vertical, negated when reversed) before drawing,
   * or after drawing when charIncEqualBmBase makes the step the glyph width.
   */
  protected void drawGlyph(
      DrawingEngineInterface drawingEngine, 
      int charInc,
      GlyphCache glyphCache, 
      byte[] data, 
      int[] index, 
      int[] x, 
      int[] y, 
      boolean charIncEqualBmBase, 
      boolean reversed,
      boolean vertical, 
      int backColor,
      RdpRect clippingRect) throws RdplibException {
    
    CacheGlyphDataBase glyph = glyphCache.get(data[index[0]++] & 0xff);
    
    // A missing glyph is still read through its step bytes, so the cursor stays aligned with the
    // stream even though nothing is drawn.
    if(null==glyph) {
      System.err.println("FastIndexOrderData.drawGlyph: glyph is null");
    }
    
    int distance = 0;
    
    if(!charIncEqualBmBase) {
      distance = charInc;
      if(0==distance) {
        distance = data[index[0]++]&0xff;
        if(128==distance) {
          distance = (data[index[0]++]&0xff) | ((data[index[0]++]&0xff)<<8);
        }
      }
    }
    else {
      if(null!=glyph) {
        distance = glyph.getWidth();
      }
    }
    
    if(reversed) {
      distance = -distance;
    }
    
    // Without charIncEqualBmBase the pen moves before the glyph is placed.
    if(!charIncEqualBmBase) {
      if(vertical) {
        y[0]+=distance;
      }
      else {
        x[0]+=distance;
      }
    }
     
    if(null!=glyph) {
      drawingEngine.drawGlyph(glyph, x[0], y[0], backColor, clippingRect);
    }
    
    // Here the glyph is drawn first and the pen then moves by its width, placing the next glyph
    // after it.
    if(charIncEqualBmBase) {
      if(vertical) {
        y[0]+=distance;
      }
      else {
        x[0]+=distance;
      }
    }
  }
}
