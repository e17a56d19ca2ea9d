/*
 * Expands the packed XOR-mask bytes of a BitmapHeader into one int per pixel, kept in pixels in
 * the mask's linear order. Depths of 1, 2, 4 and 8 bits unpack indices from the high end of each
 * byte. Depths of 15, 16, 24 and 32 bits pass each 2, 3 or 4 byte group to PixelConverter. A pixel
 * whose bytes lie past the mask, or every pixel when the mask is null, stays 0.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * Decodes the pixel data of a bitmap into RGB values.
 */
public final class BitmapDecoder {

	/**
	 * Replaces header, bpp and pixels on each call; the pixel count is height times width from the
	 * header.
	 */
	public final void decode(BitmapHeader header, int bitsPerPixel, int[] palette) throws RdplibException {
		
		this.header = header;
		this.bpp = bitsPerPixel;
		this.pixels = new int[this.header.height * this.header.width];
		for (int i = 0; i < pixels.length; i++) {
			
			switch (bpp) {
				
			case 1:
			{
				if (!hasBytes(i / 8, 1)) break;
				byte pixelValue = this.header.xorMask[i / 8];
				// Example: pixel 10 reads byte 1 and shifts right by 5, taking its third-highest
				// bit; 0 gives black, 1 white, with no palette lookup.
				int colorIndex = (pixelValue >> (7 - (i % 8))) & 0x1;
				this.pixels[i] = ((0 == colorIndex) ? 0x000000 : 0xffffff);
				break;
			}
			
			case 2:
			{
				if (!hasBytes(i / 4, 1)) break;
				byte pixelValue = this.header.xorMask[i / 4];
				// Four pixels per byte, highest pair first: pixel 6 reads byte 1 shifted by 2; an
				// index past the palette leaves 0.
				int colorIndex = (pixelValue >> ((3 - (i % 4)) * 2)) & 0x3;
				if (colorIndex < palette.length) this.pixels[i] = palette[colorIndex];
				break;
			}
			
			case 4:
			{
				if (!hasBytes(i / 2, 1)) break;
				byte pixelValue = this.header.xorMask[i / 2];
				int colorIndex = (pixelValue >> ((1 - (i % 2)) * 4)) & 0xf;
				if (colorIndex < palette.length) this.pixels[i] = palette[colorIndex];
				break;
			}
			
			case 8:
			{
				if (!hasBytes(i, 1)) break;
				int colorIndex = this.header.xorMask[i] & 0xff;
				if (colorIndex < palette.length) this.pixels[i] = palette[colorIndex];
				break;
			}
			
			case 15:
			case 16:
				// The long offset keeps i times 2, 3 or 4 from overflowing int before the bounds
				// check.
				if (!hasBytes((long) i * 2, 2)) break;
				this.pixels[i] = PixelConverter.convertPixelBytes(this.header.xorMask, i * 2, this.bpp);
				break;
				
			case 24:
				if (!hasBytes((long) i * 3, 3)) break;
				this.pixels[i] = PixelConverter.convertPixelBytes(this.header.xorMask, i * 3, this.bpp);
				break;
			
			case 32:
				if (!hasBytes((long) i * 4, 4)) break;
				this.pixels[i] = PixelConverter.convertPixelBytes(this.header.xorMask, i * 4, this.bpp);
				break;
			
			// Any depth not listed above throws.
			default:
				throw new RuntimeException();
			
			}
		
		}
	
	}

	private boolean hasBytes(long offset, int count) {
		return this.header.xorMask != null && offset + count <= this.header.xorMask.length;
	}

	public BitmapHeader header;
	public int[] pixels;
	public int bpp;
	
}
