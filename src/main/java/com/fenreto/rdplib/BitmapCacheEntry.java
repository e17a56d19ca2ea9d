/*
 * One cached bitmap with its pixel depth and size. 8-bit bitmaps are stored as palette indexes.
 */
package com.fenreto.rdplib;

class BitmapCacheEntry {

	private int[] mBitmap = null;
	int mBitsPerPixel = 0;
	int mWidth = 0;
	int mHeight = 0;
	long mKey = 0;
	boolean mKeyIsValid = false;

	boolean isPalettized() {
		return 8 == mBitsPerPixel;
	}

	void setBitmap(int[] bitmap) {
		mBitmap = bitmap;
	}

	int[] getBitmap(int[] colorTable) {
		int[] result;

		switch (mBitsPerPixel) {
		case 8:
			result = new int[mBitmap.length];
			Utilities.applyColorPalette(colorTable, mBitmap, result);
			break;
		default:
			// For depths other than 8, the stored array itself is returned, not a copy.
			result = mBitmap;
			break;
		}

		return result;
	}
}
