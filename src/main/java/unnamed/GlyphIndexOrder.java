/*
 * Decodes a glyph-drawing order whose fields are present only when their bit in a flag mask is
 * set, and then draws it. readFields never resets a field it skips, so an absent field keeps the
 * value from the previous order decoded into the same object. draw clips the first rectangle to
 * the given bounds and may fill a second rectangle with one color. It then runs the glyph
 * instructions from the glyph cache chosen by offsetX in another color. readFields must run before
 * draw, because draw uses only the values it stored.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.nio.ByteOrder;

public final class GlyphIndexOrder extends GlyphDecoder {
    /**
     * Read from bit 3; when true, draw reuses the first rectangle as the second and ignores
     * leftRect2 through bottomRect2.
     */
    private boolean cacheToggle;
    private short leftRect1;
    private short bottomRect1;
    private short leftRect2;
    private short topRect2;
    private short rightRect2;
    private short bottomRect2;
    private short offsetX2;
    private short offsetY2;
    private short topRect1;
    private short rightRect1;

    // each field is present only when its bit in the field flags is set
    public final int readFields(ReceivingBuffer rb, int position, int flags0) {
        // Bits 0 to 3 each carry one unsigned byte: offsetX later selects the glyph cache, and
        // offsetY supplies the flag bits with values 32, 8 and 4 that draw passes on.
        if (PixelConverter.isBitSet(flags0, 0)) {
            this.offsetX = rb.buffer.get(position) & 255;
            position++;
        }
        if (PixelConverter.isBitSet(flags0, 1)) {
            this.offsetY = rb.buffer.get(position) & 255;
            position++;
        }
        if (PixelConverter.isBitSet(flags0, 2)) {
            this.lastIndexLength = rb.buffer.get(position) & 255;
            position++;
        }
        if (PixelConverter.isBitSet(flags0, 3)) {
            this.cacheToggle = (rb.buffer.get(position) & 255) != 0;
            position++;
        }
        if (PixelConverter.isBitSet(flags0, 4)) {
            // inputBuffer and outputBuffer hold the colors used by draw, outputBuffer for the
            // rectangle fill and inputBuffer for the glyphs; each read returns the position after
            // its data.
            position = this.inputBuffer.read(rb, position);
        }
        if (PixelConverter.isBitSet(flags0, 5)) {
            position = this.outputBuffer.read(rb, position);
        }
        if (PixelConverter.isBitSet(flags0, 6)) {
            // Setting little-endian before each read makes the result independent of the buffer's
            // previous order. The 16 bits are kept as a short, so raw values above 32767 become
            // negative.
            rb.buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.leftRect1 = (short) (rb.buffer.getShort(position) & 65535);
            position += 2;
        }
        if (PixelConverter.isBitSet(flags0, 7)) {
            rb.buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.topRect1 = (short) (rb.buffer.getShort(position) & 65535);
            position += 2;
        }
        if (PixelConverter.isBitSet(flags0, 8)) {
            rb.buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.rightRect1 = (short) (rb.buffer.getShort(position) & 65535);
            position += 2;
        }
        if (PixelConverter.isBitSet(flags0, 9)) {
            rb.buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.bottomRect1 = (short) (rb.buffer.getShort(position) & 65535);
            position += 2;
        }
        if (PixelConverter.isBitSet(flags0, 10)) {
            rb.buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.leftRect2 = (short) (rb.buffer.getShort(position) & 65535);
            position += 2;
        }
        if (PixelConverter.isBitSet(flags0, 11)) {
            rb.buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.topRect2 = (short) (rb.buffer.getShort(position) & 65535);
            position += 2;
        }
        if (PixelConverter.isBitSet(flags0, 12)) {
            rb.buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.rightRect2 = (short) (rb.buffer.getShort(position) & 65535);
            position += 2;
        }
        if (PixelConverter.isBitSet(flags0, 13)) {
            rb.buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.bottomRect2 = (short) (rb.buffer.getShort(position) & 65535);
            position += 2;
        }
        // Bits 14 to 18 are skipped without storing anything: one byte each for bits 14 to 17 and
        // seven bytes for bit 18. Skipping keeps later fields read at the right offset.
        if (PixelConverter.isBitSet(flags0, 14)) {
            position += 1;
        }
        if (PixelConverter.isBitSet(flags0, 15)) {
            position += 1;
        }
        if (PixelConverter.isBitSet(flags0, 16)) {
            position += 1;
        }
        if (PixelConverter.isBitSet(flags0, 17)) {
            position += 1;
        }
        if (PixelConverter.isBitSet(flags0, 18)) {
            position += 7;
        }
        if (PixelConverter.isBitSet(flags0, 19)) {
            rb.buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.offsetX2 = (short) (rb.buffer.getShort(position) & 65535);
            position += 2;
        }
        if (PixelConverter.isBitSet(flags0, 20)) {
            rb.buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.offsetY2 = (short) (rb.buffer.getShort(position) & 65535);
            position += 2;
        }
        if (PixelConverter.isBitSet(flags0, 21)) {
            // Bit 21 hands the remaining data to readGlyphData, whose return value becomes the
            // final position.
            position = readGlyphData(rb, position);
        }
        return position;
    }

    public final void draw(BitmapSurfaceRenderer renderer, GlyphCache[] glyphCache, RecordTable characters, int paletteOffset, int[] palette, IntRect boundRect) throws RdplibException {
        // Right and bottom are stored inclusive, so 1 is added to get exclusive edges; left 10 and
        // right 19 give a width of 10.
        IntRect bounds1 = new IntRect(this.leftRect1, this.topRect1, this.rightRect1 + 1, this.bottomRect1 + 1);
        // Nothing at all is drawn when the first rectangle does not overlap boundRect.
        if (bounds1.intersect(boundRect.left, boundRect.top, boundRect.right, boundRect.bottom)) {
            IntRect bounds2;
            if (!this.cacheToggle) {
                bounds2 = new IntRect(this.leftRect2, this.topRect2, this.rightRect2 + 1, this.bottomRect2 + 1);
            } else {
                bounds2 = new IntRect(bounds1);
            }
            int opColor = PixelConverter.convertPixel((byte) this.outputBuffer.redOrPaletteIndex, (byte) this.outputBuffer.green, (byte) this.outputBuffer.blue, paletteOffset, palette);
            // z is true for an empty second rectangle, where left >= right or top >= bottom, and
            // that case skips the fill.
            boolean z = (bounds2.left < bounds2.right && bounds2.top < bounds2.bottom) ? false : true;
            if (!z && bounds2.intersect(boundRect.left, boundRect.top, boundRect.right, boundRect.bottom)) {
                renderer.drawCursor(bounds2, opColor);
            }
            // offsetX indexes glyphCache, so an index at or past its length is turned into an
            // RdplibException before the array is touched.
            if (this.offsetX >= glyphCache.length) {
                throw new RdplibException("Incorrect Glyph Cache index: " + this.offsetX);
            }
            int glyphColor = PixelConverter.convertPixel((byte) this.inputBuffer.redOrPaletteIndex, (byte) this.inputBuffer.green, (byte) this.inputBuffer.blue, paletteOffset, palette);
            // Glyphs start at offsetX2 and offsetY2 and are clipped to the first rectangle; three
            // offsetY bits go in as separate booleans.
            runInstructions(renderer, glyphCache[this.offsetX], characters, this.offsetX2, this.offsetY2, (this.offsetY & 32) != 0, (this.offsetY & 8) != 0, (this.offsetY & 4) != 0, glyphColor, bounds1);
        }
    }
}
