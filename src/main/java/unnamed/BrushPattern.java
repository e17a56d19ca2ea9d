/*
 * Holds an 8x8 tile of 64 converted pixel values and repeats it over destination areas. Four
 * constructors fill the tile from different sources: cached bitmap data, monochrome row bytes
 * shifted by a brush origin, a BitSet, or 8-bit indices into a color table. Each SampleProcessor
 * override repeats the tile every 8 pixels in both directions. It either writes the tile or its
 * inverse alone, or combines it bitwise with source pixels.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.BitSet;

/**
 * Contains a 8x8 RGB pattern that can be used to fill a surface.
 */
public final class BrushPattern extends SampleProcessor {
	/**
	 * Stored row by row: the pixel at row r, column c is at r * 8 + c.
	 */
	private int[] pixels = new int[64];
	
	/**
	 * Format 4 means 16-bit colors and format 5 means 24-bit colors. pixelsCount must be one of
	 * the two lengths accepted for that format, and pixelsOffset is where this brush's bytes start
	 * in data.
	 */
	BrushPattern(int format, int width, int height, byte[] data, int pixelsOffset, int pixelsCount) throws RdplibException {
		if (8 != width || 8 != height)
			throw new RdplibException("Only 8x8 brushes are supporeted");
		switch (format) {
		case 4:
			switch (pixelsCount) {
			// 24 bytes means 16 bytes of 2-bit indices (64 pixels times 2 bits) followed by 4
			// colors of 2 bytes each.
			case 24:
				// 2-bit color indices followed by a 4-entry table of 16-bit colors
				for (int i = 0; i < 64; i++) {
					// Four pixels share a byte, first pixel in the top two bits. Example: i = 5
					// reads byte 1 with shift 4, that is bits 5..4.
					final int shift = 6 - (i % 4) * 2;
					int colorIndex = (data[i / 4 + pixelsOffset] >> shift) & 0x3;
					// The color table starts 16 bytes after the indices, so index 3 reads the
					// color at pixelsOffset + 22.
					pixels[i] = PixelConverter.convertPixelBytes(data, 2 * (colorIndex) + 16 + pixelsOffset, 16);
				}
				break;
			// 128 bytes is 64 pixels times 2 bytes.
			case 128:
			{
				// raw 16-bit colors
				for (int i = 0; i < 64; i++) {
					pixels[i] = PixelConverter.convertPixelBytes(data, i * 2 + pixelsOffset, 16);
				}
				break;
			}
			default:
				throw new RdplibException("Incorrect cached bitmap data length:" + pixelsCount);
			}
			break;
		case 5:
			switch (pixelsCount) {
			// 28 bytes is 16 index bytes plus 4 colors of 3 bytes.
			case 28:
				// 2-bit color indices followed by a 4-entry table of 24-bit colors
				for (int i = 0; i < 64; i++) {
					final int shift = 6 - (i % 4) * 2;
					int colorIndex = (data[i / 4 + pixelsOffset] >> shift) & 0x3;
					pixels[i] = PixelConverter.convertPixelBytes(data, 3 * colorIndex + 16 + pixelsOffset, 24);
				}
				break;
			// 192 bytes is 64 pixels times 3 bytes.
			case 192:
			{
				// raw 24-bit colors
				for (int i = 0; i < 64; i++) {
					pixels[i] = PixelConverter.convertPixelBytes(data, i * 3 + pixelsOffset, 24);
				}
				break;
			}
			default:
				throw new RdplibException("Incorrect cached bitmap data length:" + pixelsCount);
			}
			break;
		default:
			throw new RdplibException("Unrecognized cache bitmap format: " + format);
		}
	}
	
	/**
	 * Row y1 = 0 comes from brushHatch and rows 1..7 from brushExtra. The origin rotates rows and
	 * columns, and the & 7 wraps any origin into 0..7. Example: with orgY 0, tile row 0 gets y1 =
	 * 7 (brushExtra[6]) and tile row 7 gets y1 = 0 (brushHatch); with orgY 1, tile row 0 gets
	 * brushHatch.
	 */
	BrushPattern(int brushHatch, byte[] brushExtra, int brushOrgX, int brushOrgY, int backColorConverted, int foreColorConverted) {
		for (int j = 0; j < 8; j++) {
			int y1 = 7 - ((j - (brushOrgY&7))&7);
			final int line = y1 == 0 ? brushHatch : brushExtra[y1 - 1];
			final int start = j << 3;
			for (int i = 0; i < 8; i++) {
				// With orgX 0, column 0 tests bit 7 and column 7 tests bit 0, so the leftmost
				// pixel is the high bit.
				int x1 = 7 - ((i - (brushOrgX&7))&7);
				// Only bits 0..7 are tested, so the sign extension of a negative brushExtra byte
				// has no effect.
				pixels[start + i] = (0 != (line & ( 1 << x1))) ? backColorConverted : foreColorConverted;
			}
		}
	}
	
	/**
	 * Bit i of the BitSet is pixel i. Bits that were never set read false and get unsetColor.
	 */
	BrushPattern(BitSet data, int unsetColor, int setColor) {
		for (int i = 0; i < 64; i++) {
			pixels[i] = (data.get(i)) ? setColor : unsetColor;
		}
	}
	BrushPattern(byte[] data, int[] colorTable)
	{
		for (int i = 0; i < 64; i++) {
			// data needs at least 64 bytes. Each byte is masked to 0..255 before it indexes
			// colorTable.
			pixels[i] =  colorTable[data[i] & 0xFF];
		}
	}

	/**
	 * Tiles start at the destination's top-left corner. destPixels must hold destWidth *
	 * destHeight values.
	 */
	@Override
	public final void scale(int[] destPixels, int destWidth, int destHeight) {
		for (int j = 0; j < destHeight; j++) {
			for (int i = 0; i < destWidth; i++) {
				destPixels[j * destWidth + i] = pixels[(j % 8) * 8 + i % 8];
			}
		}
	}
	/**
	 * Writes the bitwise inverse of the tile and ignores any earlier destination contents.
	 */
	@Override
	public final void clip(int[] destPixels, int width, int height) {
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				destPixels[j * width + i] = ~pixels[(j % 8) * 8 + i % 8];
			}
		}
	}
	/**
	 * Each result is source XOR tile.
	 */
	@Override
	public final void addBlock(int[] srcBlock, int[] destBlock, int width, int height) {
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				destBlock[j * width + i] = srcBlock[j * width + i] ^ pixels[(j % 8) * 8 + i % 8];
			}
		}
	}
	/**
	 * Each result is source AND tile.
	 */
	@Override
	public final void subtractBlock(int[] srcBlock, int[] destBlock, int width, int height) {
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				destBlock[j * width + i] = srcBlock[j * width + i] & pixels[(j % 8) * 8 + i % 8];
			}
		}
	}
	/**
	 * Each result is NOT (source AND tile).
	 */
	@Override
	public final void multiplyBlock(int[] srcBlock, int[] destBlock, int width, int height) {
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				destBlock[j * width + i] = srcBlock[j * width + i] & pixels[(j % 8) * 8 + i % 8];
				destBlock[j * width + i] = ~destBlock[j * width + i];
			}
		}
	}
	/**
	 * The only combiner that takes offsets and strides. The tile column follows i from the area's
	 * left edge and the tile row follows j, so the pattern lines up with the area's corner. Each
	 * result is NOT source OR tile.
	 */
	@Override
	public final void mixBlocks(int[] srcPixels, int srcOffset, int srcStride, int[] destPixels, int destOffset, int destStride, int width, int height) {
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				destPixels[destOffset + i] = ~srcPixels[srcOffset + i] | pixels[(j % 8) * 8 + i % 8];
			}
			// Both offsets move by their own stride after each row, so source and destination may
			// have different row widths.
			srcOffset += srcStride;
			destOffset += destStride;
		}
	}
	/**
	 * Each result is source OR tile.
	 */
	@Override
	public final void divideBlock(int[] srcBlock, int[] destBlock, int width, int height) {
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				destBlock[j * width + i] = srcBlock[j * width + i] | pixels[(j % 8) * 8 + i % 8];
			}
		}
	}
	/**
	 * Each result is NOT (source OR tile).
	 */
	@Override
	public final void copyBlock(int[] srcBlock, int[] destBlock, int width, int height) {
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				destBlock[j * width + i] = srcBlock[j * width + i] | pixels[(j % 8) * 8 + i % 8];
				destBlock[j * width + i] = ~destBlock[j * width + i];
			}
		}
	}
	/**
	 * Each result is NOT (source XOR tile).
	 */
	@Override
	public final void filterLow(int[] srcPixels, int[] destPixels, int width, int height) {
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				destPixels[j * width + i] = srcPixels[j * width + i] ^ pixels[(j % 8) * 8 + i % 8];
				destPixels[j * width + i] = ~destPixels[j * width + i];
			}
		}
	}
	/**
	 * Each result is source AND NOT tile.
	 */
	@Override
	public final void filterMid(int[] srcPixels, int[] destPixels, int width, int height) {
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				destPixels[j * width + i] = srcPixels[j * width + i] & ~pixels[(j % 8) * 8 + i % 8];
			}
		}
	}
	/**
	 * Each result is source OR NOT tile.
	 */
	@Override
	public final void filterHigh(int[] srcPixels, int[] destPixels, int width, int height) {
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				destPixels[j * width + i] = srcPixels[j * width + i] | ~pixels[(j % 8) * 8 + i % 8];
			}
		}
	}
}
