package unnamed;

import java.util.BitSet;

/**
 * A cached glyph (MS-RDPBCGR 2.2.2.2.1.2.5.1 TS_CACHE_GLYPH_DATA and MS-RDPEGDI 2.2.2.2.1.2.6.1
 * TS_CACHE_GLYPH_DATA_REV2): cache index, origin x and y, width cx and height cy, then the 1 bpp
 * bitmap. A subclass reads the five header values and names them one of two ways; each way is the
 * other's alias here, so a subclass overrides one of them.
 */
public abstract class CursorBitmap {

    /**
     * Pixel (row * width + column) is set where the glyph is drawn.
     */
    public BitSet bits;

    // revision 1 names: cacheIndex, x, y, cx, cy
    public int getX() { return getType(); }
    public int getY() { return getHeaderSize(); }
    public int getDeltaX() { return getBodySize(); }
    public int getDeltaY() { return getTrailerSize(); }
    public int getFlags() { return getFooterSize(); }

    // revision 2 names: cacheIndex, x, y, cx, cy
    public int getType() { return getX(); }
    public int getHeaderSize() { return getY(); }
    public int getBodySize() { return getDeltaX(); }
    public int getTrailerSize() { return getDeltaY(); }
    public int getFooterSize() { return getFlags(); }

    public final int getIndex() {
        return getX();
    }

    public final int getOffsetX() {
        return getY();
    }

    public final int getOffsetY() {
        return getDeltaX();
    }

    public final int getWidth() {
        return getDeltaY();
    }

    public final int getHeight() {
        return getFlags();
    }

    /**
     * The advance to the next glyph when the order gives none: the glyph's width.
     */
    public final int getAdvance() {
        return getWidth();
    }

    /**
     * Reads the aj field: rows of ((cx + 7) / 8) bytes, most significant bit first, the whole
     * rounded up to a multiple of four bytes. Returns the offset after it.
     */
    public final int readData(ReceivingBuffer in, int offset) {
        int width = getWidth();
        int height = getHeight();
        int rowBytes = (width + 7) / 8;
        bits = new BitSet(width * height);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int b = in.buffer.get(offset + row * rowBytes + col / 8) & 0xff;
                if (0 != (b & (0x80 >> (col % 8)))) {
                    bits.set(row * width + col);
                }
            }
        }
        int size = rowBytes * height;
        return offset + ((size + 3) & ~3);
    }
}
