/*
 * Static helpers that turn raw pixel bytes at 8, 15, 16, 24 or 32 bits per pixel into packed int
 * colours, plus byte reversal, a bit test and palette mapping. The gateway constructor fills a
 * list of gateway parameter handlers. In every colour path red sits in bits 16 to 23, green in 8
 * to 15 and blue in 0 to 7. Only the 32-bit paths fill the top byte.
 */
package unnamed;

import com.fenreto.android.rdpclient.Gateway;
import com.fenreto.rdplib.RdplibException;

import java.util.ArrayList;

public final class PixelConverter
{
	/**
	 * Raw list filled with the five gateway parameter objects by the gateway constructor; it stays
	 * null with the no-argument constructor.
	 */
	public ArrayList handlers;

	public PixelConverter(Gateway gateway)
	{
		handlers = new ArrayList();
		handlers.add(new GatewayAddressParameter(gateway));
		handlers.add(new GatewayUserNameParameter(gateway));
		handlers.add(new GatewayPasswordParameter(gateway));
		handlers.add(new GatewayDomainParameter(gateway));
		handlers.add(new GatewayDescriptionParameter(gateway));
	}

	public PixelConverter()
	{
	}

	public static void reverseBytes(byte[] data)
	{
		// Swaps in place from both ends, and the middle byte of an odd length stays put; {1,2,3}
		// becomes {3,2,1}.
		for (int i = 0; i < (data.length / 2); i++)
		{
			byte temp = data[i];
			data[i] = data[data.length - i - 1];
			data[data.length - i - 1] = temp;
		}
	}

	public static boolean isBitSet(int number, int bit)
	{
		// Java uses only the low five bits of the shift count, so bit 32 tests the same bit as bit
		// 0.
		return 0 != ((1 << bit) & number);
	}

	public static int convertPixel(byte byte0, byte byte1, byte byte2, int bitsPerPixel, int colorLookupTable[])
			throws RdplibException
	{
		switch (bitsPerPixel)
		{
			case 8:
				// The byte is taken as unsigned, so table indexes run from 0 to 255.
				return colorLookupTable[byte0 & 0xff];

			case 15:
				return rgb555ToArgb(byte0, byte1);

			case 16:
				return rgb565ToArgb(byte0, byte1);

			case 24:
				// Here byte0 becomes the top colour byte, whereas convertPixelBytes puts the third
				// byte on top.
				return ((byte0 & 0xff) << 16) | ((byte1 & 0xff) << 8) | (byte2 & 0xff);

			case 32:
				// toInt32 puts its last argument highest, so this yields alpha 0xff, byte0 in bits
				// 16 to 23 and byte2 lowest.
				return toInt32(byte2, byte1, byte0, (byte) 0xff);

			default:
				throw new RdplibException("Unsupported bits per pixel value: " + bitsPerPixel);
		}
	}

	public static int convertPixelBytes(byte data[], int offset, int bitsPerPixel) throws RdplibException
	{
		switch (bitsPerPixel)
		{
			case 15:
				return rgb555ToArgb(data[offset + 0], data[offset + 1]);

			case 16:
				return rgb565ToArgb(data[offset + 0], data[offset + 1]);

			case 24:
				// The bytes are read little-endian, with the byte at offset+2 highest; this method
				// has no 8-bit case, so 8 throws.
				return ((data[offset + 2] & 0xff) << 16)
						| ((data[offset + 1] & 0xff) << 8)
						| (data[offset + 0] & 0xff);

			case 32:
				// The fourth byte is kept unchanged as the top byte.
				return toInt32(data[offset + 0], data[offset + 1], data[offset + 2], data[offset + 3]);

			default:
				throw new RdplibException("Unsupported bits per pixel value: " + bitsPerPixel);
		}
	}

	private static int rgb555ToArgb(byte byte0, byte byte1)
	{
		if (byte0 == 0 && byte1 == 0)
			return 0;

		// The pair is a little-endian 0RRRRRGG GGGBBBBB value, and each 5-bit channel has its top
		// bits copied into the low three so 31 maps to 255; byte1 0x7c with byte0 0x00 gives red
		// 0xf8|0x07 = 0xff and a result of 0xff0000.
		int red = (byte1 << 1) & 0xf8;
		red = red | (red >> 5);

		int green = ((byte1 & 0x03) << 6) | ((byte0 & 0xe0) >> 2);
		green = green | (green >> 5);

		int blue = (byte0 & 0x1f) << 3;
		blue = blue | (blue >> 5);

		return ((red << 16) | (green << 8) | blue);
	}

	private static int rgb565ToArgb(byte byte0, byte byte1)
	{
		if (byte0 == 0 && byte1 == 0)
			return 0;

		// The 565 layout has 6-bit green, so two bits are copied back instead of three; 0xffff
		// gives red 0xff, green 0xfc|0x03 = 0xff and blue 0xff, and no alpha byte.
		int red = byte1 & 0xf8;
		red = red | (red >> 5);

		int green = ((byte1 & 0x07) << 5) | ((byte0 & 0xe0) >> 3);
		green = green | (green >> 6);

		int blue = (byte0 & 0x1f) << 3;
		blue = blue | (blue >> 5);

		return ((red << 16) | (green << 8) | blue);
	}

	private static int toInt32(byte byte0, byte byte1, byte byte2, byte byte3)
	{
		// Assembles the four bytes little-endian, with byte0 lowest, each masked so sign extension
		// cannot spill into higher bytes.
		return ((byte3 & 0xff) << 24) | ((byte2 & 0xff) << 16) | ((byte1 & 0xff) << 8) | (byte0 & 0xff);
	}

	public static void applyPalette(int palette[], int indexedPixels[],
									int intPixels[], int length)
	{
		if (palette == null)
		{
			throw new RuntimeException();
		}

		// The loop is bounded by length alone, and each palette index is used as given.
		for (int i = 0; i < length; i++)
		{
			intPixels[i] = palette[indexedPixels[i]];
		}
	}

}
