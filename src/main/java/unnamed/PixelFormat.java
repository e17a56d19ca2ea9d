/*
 * Describes a pixel format and turns one encoded pixel at a time into a 0xRRGGBB int. Palette
 * pixels use entries loaded by readPalette. True-colour pixels go through the masks, the adjust
 * shifts and bit replication. Callers keep their read position in element 0 of an int array, which
 * decodeLookup advances by the bytes it consumes.
 */
package unnamed;

import java.io.IOException;

public final class PixelFormat {
	public int width;
	public int height;
	public int pixelStride;
	public int rowBytes;
	public int bytesPerPixel;
	public int planeCount;
	public int frameCount;
	public boolean bigEndian;
	public int bitsPerPixel;
	public int depth;
	// Bits per pixel as sent in ZRLE (24 for a CPIXEL of 3 bytes) and its byte count.
	public int packedBitsPerPixel;
	public int packedBytesPerPixel;
	// When set, pixels are decoded from their color masks; otherwise they index the palette.
	public boolean trueColor;

	// Shifts and maximums as RFB gives them; the adjusts are the net shifts that move each colour
	// into its byte of the decoded 0xRRGGBB value.
	public int redShift;
	public int greenShift;
	public int blueShift;
	public int redMax;
	public int greenMax;
	public int blueMax;
	public int redAdjust;
	public int greenAdjust;
	public int blueAdjust;
	public int alphaShift;
	public int redMask;
	public int greenMask;
	public int blueMask;
	public int alphaMask;
	public int alphaBits;
	public int redBits;
	public int greenBits;
	public int blueBits;

	/**
	 * Grows but never shrinks, so entries outside a later update's range keep their earlier
	 * colours.
	 */
	private int[] palette;

	/**
	 * Each component is a 16-bit value whose high byte is kept, so 0xFF00 and 0xFFFF both give
	 * 0xFF.
	 */
	public final void readPalette(ByteStreamReader ds) throws IOException, InterruptedException {
		ds.skipBytes(1);
		int offset = ds.readShort();
		int size = ds.readShort();
		// The sum test catches int overflow of offset plus size, which would otherwise size the
		// array wrongly.
		if (offset < 0 || size < 0 || offset + size < 0)
			throw new IOException("Invalid palette range: offset " + offset + ", size " + size);
		// Resizes to exactly offset + size and copies the old entries. For example, with length
		// 16, offset 16 and size 16, it grows to 32 and keeps the first 16 colours.
		if (this.palette == null || this.palette.length < offset + size) {
			int[] array = new int[offset + size];
			if (this.palette != null)
				System.arraycopy(this.palette, 0, array, 0, this.palette.length);
			this.palette = array;
		}

		for (int i = offset; i < offset + size; i++) {
			int r = (ds.readShort() >>> 8) & 0xFF;
			int g = (ds.readShort() >>> 8) & 0xFF;
			int b = (ds.readShort() >>> 8) & 0xFF;
			this.palette[i] = (r << 16) | (g << 8) | b;
		}
	}

	/**
	 * Palette indexes with no loaded entry decode as 0. True-colour reads take bitsPerPixel/8
	 * bytes, except the 3-byte packed case.
	 */
	public final int decodeLookup(byte[] data, int[] offsetPtr, boolean transparent24bpp, boolean format444) {
		int pixel;
		if (!this.trueColor) {
			int index = data[offsetPtr[0]++] & 0xFF;
			if (this.palette != null && index < this.palette.length)
				pixel = this.palette[index];
			else
				pixel = 0;
		}
		else {
			int val;
			switch (this.bitsPerPixel) {
			case 8:
				val = data[offsetPtr[0]++] & 0xFF;
				break;
			case 16:
				int b0 = data[offsetPtr[0]++] & 0xFF;
				int b1 = data[offsetPtr[0]++] & 0xFF;
				if (this.bigEndian)
					val = (b0 << 8) | b1;
				else
					val = b0 | (b1 << 8);
				break;
			case 24:
				b0 = data[offsetPtr[0]++] & 0xFF;
				b1 = data[offsetPtr[0]++] & 0xFF;
				int b2 = data[offsetPtr[0]++] & 0xFF;
				if (this.bigEndian)
					val = (b0 << 16) | (b1 << 8) | b2;
				else
					val = b0 | (b1 << 8) | (b2 << 16);
				break;
			case 32:
				// A 32-bit pixel sent as three bytes. format444 forces the big-endian byte order
				// whatever bigEndian says.
				if (transparent24bpp && this.packedBitsPerPixel == 24) {
					b0 = data[offsetPtr[0]++] & 0xFF;
					b1 = data[offsetPtr[0]++] & 0xFF;
					b2 = data[offsetPtr[0]++] & 0xFF;
					if (this.bigEndian || format444)
						val = (b0 << 16) | (b1 << 8) | b2;
					else
						val = b0 | (b1 << 8) | (b2 << 16);
				}
				else {

					b0 = data[offsetPtr[0]++] & 0xFF;
					b1 = data[offsetPtr[0]++] & 0xFF;
					b2 = data[offsetPtr[0]++] & 0xFF;
					int b3 = data[offsetPtr[0]++] & 0xFF;
					if (this.bigEndian)
						val = b3 | (b0 << 24) | (b1 << 16) | (b2 << 8);
					else
						val = b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
				}
				break;
			default:
				// Any depth other than 8, 16, 24 or 32 bits fails with no message.
				throw new RuntimeException();
			}

			if (val == 0)
				pixel = 0;
			else {
				int r;
				// A negative adjust shifts left instead. With redMask 0xF800 and redAdjust -8, the
				// red bits land at 0xF80000.
				if (this.redAdjust < 0)
					r = ((this.redMask & val) << -this.redAdjust);
				else
					r = ((this.redMask & val) >>> this.redAdjust);
				int g;
				if (this.greenAdjust < 0)
					g = ((this.greenMask & val) << -this.greenAdjust);
				else
					g = ((this.greenMask & val) >>> this.greenAdjust);
				int b;
				if (this.blueAdjust < 0)
					b = ((this.blueMask & val) << -this.blueAdjust);
				else
					b = ((this.blueMask & val) >>> this.blueAdjust);

				// Copies the top bits into the empty low bits so that full intensity stays full.
				// For 5-bit red, 0xF80000 becomes 0xFF0000.
				if (this.redBits < 8)
					r = r | ((r >>> this.redBits) & 0xFF0000);
				if (this.greenBits < 8)
					g = g | ((g >>> this.greenBits) & 0xFF00);
				if (this.blueBits < 8)
					b = b | ((b >>> this.blueBits) & 0xFF);

				pixel = r | g | b;
			}
		}
		return pixel;
	}
}
