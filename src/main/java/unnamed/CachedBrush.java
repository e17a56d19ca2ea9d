/*
 * Decodes a cached brush into one of three forms chosen by brush style: style 1 becomes a 64-bit
 * mono pattern, style 3 a 64-byte color pattern, and other styles go to BrushPattern. The other
 * two forms stay null.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.BitSet;

public final class CachedBrush {

  public CachedBrush( int brushStyle, int cacheEntry, int cacheIndex, byte[] data, int offset, int dataSize) throws RdplibException {
    super();
    this.brushStyle = brushStyle;
    switch (brushStyle) {
      case 1:
        monoPattern = new BitSet(64);
        if (8 != dataSize) throw new RdplibException("Incorrect byte count for 1 bpp brush ");
        // Bit i comes from byte 7 - i/8, bit 7 - i%8, so rows run bottom-up, high bit first; e.g.
        // i = 9 reads byte offset+6, mask 0x40.
        for (int i = 0; i < 64; ++i)
          monoPattern.set(i, 0 != (data[offset + (7-(i/8))] & (1 << (7-(i%8)))));
        generalBrush = null;
        colorPattern = null;
        break;

      case 3:
        colorPattern = new byte[64];
        switch (dataSize) {
          case 64:
            System.arraycopy(data, offset, colorPattern, 0, colorPattern.length);
            break;

          case 20:
          /*  compressed format */
            for (int y = 0; y < 64; ++y) {
              byte colorMap = data[offset + (y / 4)];
              int bitsOffset = 6 - ((y % 4) * 2);
              int colorMapIndex = (colorMap >> bitsOffset) & 0x3;
              int colorPatternIndex = 16 + colorMapIndex;
              colorPattern[y] = data[offset + colorPatternIndex];
            }
            break;

          default:
            throw new RdplibException("Incorrect cached bitmap data length:" + dataSize);
        }
        generalBrush = null;
        monoPattern = null;
        break;


      default:
        generalBrush = new BrushPattern(brushStyle, cacheEntry, cacheIndex, data, offset, dataSize);
        monoPattern = null;
        colorPattern = null;
    }
  }

  final int brushStyle;
  final BitSet monoPattern;
  final byte[] colorPattern;
  final BrushPattern generalBrush;
}
