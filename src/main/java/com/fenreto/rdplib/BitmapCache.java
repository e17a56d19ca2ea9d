/*
 * A fixed table of 128 bitmap entries, addressed by cache index. Slots start empty and are created
 * when first set. The last slot doubles as the target for index 0x7fff and for insert-mode writes.
 */
package com.fenreto.rdplib;

public class BitmapCache {
	private static final String TAG = "BitmapCache";
	
	private BitmapCacheEntry mCellArray[] = new BitmapCacheEntry[128];

	boolean isPersistent()
	{
		return false;
	}

	int getNumberOfEntries()
	{
		return mCellArray.length;
	}
	
	void set(int[] uncompressedBitmap, int bitsPerPixel, int width, int height, int cacheIndex, boolean fInsertCacheIndex)
	{
		int i;
		if(!fInsertCacheIndex)
		{
			if (cacheIndex < 0 || cacheIndex >= mCellArray.length)
				return;
			i = cacheIndex;
		}
		else
		{
			// In insert mode the given index is ignored and the last slot, 127, is overwritten.
			i = mCellArray.length - 1;
		}
		
		if (mCellArray[i] == null) {
			mCellArray[i] = new BitmapCacheEntry();
		}

		mCellArray[i].setBitmap(uncompressedBitmap);
		mCellArray[i].mBitsPerPixel = bitsPerPixel;
		mCellArray[i].mWidth = width;
		mCellArray[i].mHeight = height;
		
	}

	BitmapCacheEntry get(int cacheIndex) throws RdplibException
	{
		int i;
		// 0x7fff (32767) maps to slot 127. Other indexes must be between 0 and 127. A valid slot
		// that was never set returns null.
		if (cacheIndex == (short)0x7fff)
			i = mCellArray.length - 1;
		else if(cacheIndex < 0)
			throw new RdplibException("Failed to get bitmap cache entry, index out of lower bound ");
		else if(cacheIndex < mCellArray.length)
			i = cacheIndex;
		else
			throw new RdplibException("Failed to get bitmap cache entry, index out of upper bound ");
		return mCellArray[i];
	}
}
