/*
 * Parses one icon record from a ReceivingBuffer at an absolute offset. It keeps the dimensions,
 * the cache slot and the raw mask, color-table and color bytes. read returns the offset just past
 * the record, so the caller can continue parsing from there. toString reports only the array
 * lengths, not their contents.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteOrder;

public final class IconInfo {
    private int bitsPerPixel;
    private int cacheEntry;
    private int cacheId;
    private byte[] bitsColors;
    private byte[] bitsMasks;
    private byte[] colorTables;
    private int height;
    private int width;

    /**
     * Layout: cacheEntry u16, cacheId u8, bpp u8, width u16, height u16, a color-table length u16
     * only for 1, 4 or 8 bpp, mask length u16, color length u16, then the data. Example: 32 bpp,
     * mask 32, colors 1024, starting at offset 0, returns 12 + 32 + 1024 = 1068.
     */
    public final int read(ReceivingBuffer in, int offset) {
        in.buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Absolute getShort and get calls leave the buffer position untouched; only the bulk
        // copies below move it.
        this.cacheEntry = in.buffer.getShort(offset) & 65535;
        this.cacheId = in.buffer.get(offset + 2) & 255;
        this.bitsPerPixel = in.buffer.get(offset + 2 + 1) & 255;
        offset = offset + 2 + 1 + 1;
        switch (this.bitsPerPixel) {
            case 1:
            case 4:
            case 8:
            case 16:
            case 24:
            case 32:
                in.buffer.order(ByteOrder.LITTLE_ENDIAN);
                this.width = in.buffer.getShort(offset) & 65535;
                offset += 2;
                in.buffer.order(ByteOrder.LITTLE_ENDIAN);
                this.height = in.buffer.getShort(offset) & 65535;
                offset += 2;
                int colorTableCount = 0;
                // Only palette-based formats carry a color table length.
                switch (this.bitsPerPixel) {
                    case 1:
                    case 4:
                    case 8:
                        in.buffer.order(ByteOrder.LITTLE_ENDIAN);
                        colorTableCount = in.buffer.getShort(offset) & 65535;
                        offset += 2;
                        break;
                    default:
                        break;
                }
                in.buffer.order(ByteOrder.LITTLE_ENDIAN);
                int bitsMaskCount = in.buffer.getShort(offset) & 65535;
                offset += 2;
                in.buffer.order(ByteOrder.LITTLE_ENDIAN);
                int bitsColorCount = in.buffer.getShort(offset) & 65535;
                offset += 2;
                // A bulk get reads from the current position, so the position is set to offset
                // first. On the wire the mask bytes come before the color table, even though the
                // table's length was read first.
                if (bitsMaskCount > 0) {
                    this.bitsMasks = new byte[bitsMaskCount];
                    ((Buffer) in.buffer).position(offset);
                    in.buffer.get(this.bitsMasks, 0, bitsMaskCount);
                    offset += bitsMaskCount;
                }
                if (colorTableCount > 0) {
                    this.colorTables = new byte[colorTableCount];
                    ((Buffer) in.buffer).position(offset);
                    in.buffer.get(this.colorTables, 0, colorTableCount);
                    offset += colorTableCount;
                }
                if (bitsColorCount > 0) {
                    this.bitsColors = new byte[bitsColorCount];
                    ((Buffer) in.buffer).position(offset);
                    in.buffer.get(this.bitsColors, 0, bitsColorCount);
                    offset += bitsColorCount;
                }
                return offset;
            default:
                // Any other bit depth throws an unchecked exception, leaving only cacheEntry,
                // cacheId and bitsPerPixel set.
                throw new RuntimeException();
        }
    }

    @Override
    public final String toString() {
        // An absent array prints as "[null", without the closing bracket.
        return "IconInfo [mBitsColors[" + (this.bitsColors != null ? this.bitsColors.length + "]" : null)
                + ", mBitsMasks[" + (this.bitsMasks != null ? this.bitsMasks.length + "]" : null)
                + ", mBitsPerPixel=" + this.bitsPerPixel + ", mCacheEntry=" + this.cacheEntry
                + ", mCacheId=" + this.cacheId
                + ", mColorTables[" + (this.colorTables != null ? this.colorTables.length + "]" : null)
                + ", mHeight=" + this.height + ", mWidth=" + this.width + "]";
    }
}
