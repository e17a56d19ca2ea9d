/*
 * Parses a glyph drawing order whose fields are present only when their bit is set in a mask, then
 * renders it. readFields walks the mask bit by bit and moves the byte index past each present
 * field. processData clips a glyph rectangle to the destination, fills an optional rectangle in
 * one color, works out the glyph origin and hands drawing to runInstructions. A field whose bit is
 * clear keeps whatever value it already held. Subclasses supply readGlyphData for the last field
 * and runInstructions for the drawing.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

/*
 * Glyph order whose fields are read according to a field mask.
 */
public class FastGlyphBaseData extends GlyphDecoder {
  private CoordField cacheIndex = new CoordField();
  private CoordField mFl = new CoordField();
  private CoordField mFr = new CoordField();
  private CoordField mBk = new CoordField();
  private CoordField x = new CoordField();
  private CoordField y = new CoordField();
  private CoordField h = new CoordField();
  private CoordField v = new CoordField();
  private CoordField backColor_x = new CoordField();
  private CoordField foreColor_y = new CoordField();

  /*
   * reads the fields whose bits are set in numTable
   */
  public final int readFields(ReceivingBuffer reader, int byteIndex, boolean orderGlyph, 
      int numTable) {
    // tIdx[0] counts mask bits from 0, and each test uses the next bit. Bit 0 selects the cache
    // byte, bit 1 the two flag bytes and bits 2 and 3 the two color records. Bits 4 to 13 select
    // the ten coordinates in declaration order and bit 14 the glyph data. Example: numTable 0x11
    // reads one byte, then the cacheIndex coordinate.
    int[] tIdx = {0};

    if (PixelConverter.isBitSet(numTable, tIdx[0]++)) {
      lastIndexLength = reader.buffer.get(byteIndex);
      // Masking turns the signed byte into 0..255, so the later cache check never sees a negative
      // index from this read.
      lastIndexLength &= 0xFF;
      byteIndex++;
    }

    if (PixelConverter.isBitSet(numTable, tIdx[0]++)) {
      accelFlags = reader.buffer.get(byteIndex);
      accelFlags &= 0xFF;
      byteIndex++;
      offsetY = reader.buffer.get(byteIndex);
      offsetY &= 0xFF;
      byteIndex++;
    }

    if (PixelConverter.isBitSet(numTable, tIdx[0]++)) {
      // Each reader returns the index just past its own bytes, which keeps offsets right when
      // fields vary in size.
      byteIndex = inputBuffer.readGlyphData(reader, byteIndex);
    }

    if (PixelConverter.isBitSet(numTable, tIdx[0]++)) {
      byteIndex = outputBuffer.readGlyphData(reader, byteIndex);
    }

    if (PixelConverter.isBitSet(numTable, tIdx[0]++)) {
      byteIndex = cacheIndex.readValue(reader, byteIndex, orderGlyph);
    }

    if (PixelConverter.isBitSet(numTable, tIdx[0]++)) {
      byteIndex = mFl.readValue(reader, byteIndex, orderGlyph);
    }

    if (PixelConverter.isBitSet(numTable, tIdx[0]++)) {
      byteIndex = mFr.readValue(reader, byteIndex, orderGlyph);
    }

    if (PixelConverter.isBitSet(numTable, tIdx[0]++)) {
      byteIndex = mBk.readValue(reader, byteIndex, orderGlyph);
    }

    if (PixelConverter.isBitSet(numTable, tIdx[0]++)) {
      byteIndex = x.readValue(reader, byteIndex, orderGlyph);
    }

    if (PixelConverter.isBitSet(numTable, tIdx[0]++)) {
      byteIndex = y.readValue(reader, byteIndex, orderGlyph);
    }

    if (PixelConverter.isBitSet(numTable, tIdx[0]++)) {
      byteIndex = h.readValue(reader, byteIndex, orderGlyph);
    }

    if (PixelConverter.isBitSet(numTable, tIdx[0]++)) {
      byteIndex = v.readValue(reader, byteIndex, orderGlyph);
    }

    if (PixelConverter.isBitSet(numTable, tIdx[0]++)) {
      byteIndex = backColor_x.readValue(reader, byteIndex, orderGlyph);
    }

    if (PixelConverter.isBitSet(numTable, tIdx[0]++)) {
      byteIndex = foreColor_y.readValue(reader, byteIndex, orderGlyph);
    }

    if (PixelConverter.isBitSet(numTable, tIdx[0]++)) {
      byteIndex = readGlyphData(reader, byteIndex);
    }

    return byteIndex;
  }

  /**
   * Draws the opaque rectangle and the glyph onto gr.
   */
  public final void processData(BitmapSurfaceRenderer gr, GlyphCache[] cache,
      RecordTable clips, int cursorIndex, int[] cursorCache, IntRect destRect)
          throws RdplibException {

    // The +1 on right and bottom turns inclusive edges into exclusive ones; e.g. left 0, right 9
    // spans ten pixels. If this rectangle misses destRect, nothing is drawn at all, not even the
    // filled rectangle.
    IntRect glyphBounds = new IntRect(cacheIndex.value, mFl.value, mFr.value + 1, mBk.value + 1);

    if (!glyphBounds.intersect(destRect.left, destRect.top, destRect.right, destRect.bottom)) {
      return;
    }

    IntRect cursorRect = new IntRect();

    // A v of -32768 selects the masked form below; otherwise x, y, h and v are inclusive edges.
    // Masked example: y = 0x0A takes left from cacheIndex, top from y, right from mFr and bottom
    // from v.
    if (-32768 != v.value) {
      cursorRect.left = x.value;
      cursorRect.top = y.value;
      cursorRect.right = h.value + 1;
      cursorRect.bottom = v.value + 1;
    } else {
      // the low bits of y select which bounds to take from the glyph rectangle
      cursorRect.left = (0 == (y.value & 0x08)) ? x.value : cacheIndex.value;
      cursorRect.top = (0 == (y.value & 0x04)) ? y.value : mFl.value;
      cursorRect.right = ((0 == (y.value & 0x02)) ? h.value : mFr.value) + 1;
      cursorRect.bottom = ((0 == (y.value & 0x01)) ? v.value : mBk.value) + 1;
    }

    int cursorPixel = PixelConverter.convertPixel((byte) outputBuffer.red,
        (byte) outputBuffer.green, (byte) outputBuffer.blue, cursorIndex, cursorCache);
    // The size test runs first, so an empty or inverted rectangle is never drawn even if it
    // overlaps destRect.
    if (cursorRect.left < cursorRect.right && cursorRect.top < cursorRect.bottom
        && cursorRect.intersect(destRect.left, destRect.top, destRect.right, destRect.bottom)) {
      gr.drawCursor(cursorRect, cursorPixel);
    }

    // The cache is checked only after the rectangle has been drawn, so a bad index still leaves
    // that fill on the surface before the exception.
    if (lastIndexLength >= cache.length) {
      throw new RdplibException("Incorrect Glyph Cache index: " + lastIndexLength);
    }

    GlyphCache glyphCache = cache[lastIndexLength];

    // -32768 means no explicit origin, so the glyph is placed at the left and top of the glyph
    // rectangle instead.
    int va = (-32768 != backColor_x.value) ? backColor_x.value : cacheIndex.value;
    int vb = (-32768 != foreColor_y.value) ? foreColor_y.value : mFl.value;

    int backColor = PixelConverter.convertPixel((byte) inputBuffer.red, 
        (byte) inputBuffer.green, (byte) inputBuffer.blue, cursorIndex, cursorCache);
    // Bits 0x20, 0x08 and 0x04 of the second flag byte become the three booleans passed to
    // runInstructions.
    boolean fHasFg = 0 != (offsetY & 0x20);
    boolean fHasBg = 0 != (offsetY & 0x08);
    boolean flOpRedundant = 0 != (offsetY & 0x04);

    runInstructions(gr, glyphCache, clips, va, vb, fHasFg, fHasBg, flOpRedundant, backColor, 
        glyphBounds);
  }
}
