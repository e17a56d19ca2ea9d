/*
 * Static helpers for in-place byte reversal, bit-flag tests and pixel colour conversion.
 * convertPrototype1 and the array-based convertToRgb both hand 15, 16, 24 and 32 bpp to the
 * byte-level convertToRgb, which packs the channels as 0xRRGGBB. Only convertPrototype1 handles 8
 * bpp, through a palette, and unsupported depths throw RdplibException.
 */
package com.fenreto.rdplib;

public class Utilities 
{
	static final boolean LOGV = false;	
	
	
	public static void reverse(byte[] b)
	{
		for(int i=0;i<b.length/2; i++)
		{
			byte tmp = b[i];
			b[i] = b[b.length-i-1];
			b[b.length-i-1] = tmp;
		}
	}
	static boolean fieldPresent(int fieldsPresent, int fieldPresentFlag)
	{
		boolean result = false;
		// fieldPresentFlag is a bit index, not a mask, so flag 3 tests 0x08 in fieldsPresent.
		int test = 1 << fieldPresentFlag;
		if ((test & fieldsPresent) != 0) result = true; 
		return result;
	}
	public static int convertPrototype1(byte dataLow, byte dataMiddle, byte dataHigh, int bpp, int[] palette) throws RdplibException
	{
		int result;
		switch(bpp)
		{
		case 8:
			result = palette[dataLow & 0xff];
			break;
		case 15:
		case 16:
			result = Utilities.convertToRgb(dataLow, dataMiddle, (byte)0, bpp);
			break;
		case 24:
		case 32:
			// The arguments are reordered so that dataLow becomes red and dataHigh becomes blue.
			result = Utilities.convertToRgb(dataHigh, dataMiddle, dataLow, bpp);
			break;
		default:
			throw new RdplibException("Unsupported bits per pixel value: " + bpp);
		}
		return result;
	}
	
	public static int convertToRgb(byte[] data, int offset, int bpp) throws RdplibException
	{
		int result;
		switch(bpp)
		{
		case 15:
		case 16:
			result = convertToRgb(data[offset + 0], data[offset + 1], (byte)0, bpp);
			break;
		case 24:
		case 32:
			result = convertToRgb(data[offset + 0], data[offset + 1], data[offset + 2], bpp);
			break;
		default:
			throw new RdplibException("Unsupported bits per pixel value: " + bpp);
		}
		return result;
	}
	
	
	

	
	public static int convertToRgb(byte data8_15, byte data0_15, byte data16_23,int bpp) throws RdplibException
	{
		int r;
		int g;
		int b;

		switch(bpp)
		{
		case 24:
		case 32:
			r = data16_23 & 0xff;
			g = data0_15 & 0xff;
			b = data8_15 & 0xff;
			break;
	
		case 16:
			// In the 5-6-5 layout, red is the top 5 bits of the second byte. Copying high bits
			// into the empty low ones stretches full scale to 0xFF, e.g. 0xF8 | 0x07.
			r = data0_15 & 0xf8;
			r |= (r >> 5);
			g = ((data0_15 & 0x07) << 5) | ((data8_15 & 0xe0) >> 3);
			g |= (g >> 6);
			b = ((data8_15 & 0x1f) << 3);
			b |= b >> 5;
			break;
		case 15:
			// In 5-5-5 the shift and mask keep bits 6 to 2 of the second byte as red, so its top
			// bit is dropped.
			r = ((data0_15 << 1) & 0xf8);
			r |= (r >> 5);
			g = ((data0_15 & 0x3) << 6) | ((data8_15 & 0xe0) >> 2);
			g |= (g >> 5);
			b = ((data8_15 & 0x1f) << 3);
			b |= (b >> 5);
			break;
		default:
			throw new RdplibException("Unsupported bits per pixel value: " + bpp);
		}
	
		return (r << 16) | (g << 8) | b;
	}
	

	

	
	public static void applyColorPalette(int[] colorPalette, int[] bitmapIn, int[] bitmapOut)
	{
		// bitmapOut must be at least as long as bitmapIn, and every input value must be a valid
		// palette index.
		if (colorPalette == null)throw new RuntimeException();
		for(int i=0; i<bitmapIn.length; i++)
		{
			bitmapOut[i] = colorPalette[bitmapIn[i]];
		}
	}
}
