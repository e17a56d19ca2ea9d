/*
 * The client's revision-2 bitmap cache capability, type 19. It is written from up to five
 * BitmapCache tables, giving each cache's persistence and entry count, along with a count of
 * caches and the cache flags.
 */
package com.fenreto.rdplib;

public class BitmapCacheRev2CapabilityData extends CapabilityData {

	public static final int PERSISTENT_KEYS_EXPECTED_FLAG = 0x0001;
	public static final int ALLOW_CACHE_WAITING_LIST_FLAG = 0x0002;
	
	int mCacheFlags = 0;
	BitmapCache[] mBitmapCacheArray = null;
	
	public BitmapCacheRev2CapabilityData(BitmapCache[] bitmapCacheArray) {
		mBitmapCacheArray = bitmapCacheArray;
		// Only five cache slots, numbered 0 to 4, exist in the written record, so more caches are
		// refused.
		if(null != mBitmapCacheArray && mBitmapCacheArray.length > 5)
			throw new RuntimeException();
	}
		
		@Override
		public int apply(SendingBuffer sendingBuffer, int offset) {
			int byteCount = offset;

			// As in the other apply methods, the cursor moves before each write. Twelve bytes are
			// reserved before the cache entries are written.
			byteCount += 12;

			// Cell cache info for caches 4 down to 0: persistence bit and number of entries
			for (int i = 4; i >= 0; --i)
			{
				int uiValue = 0;
				// Bit 31 is the persistence flag and the low 31 bits are the entry count. A
				// non-persistent 128-entry cache gives 0x00000080. Slots with no cache are written
				// as 0.
				if(mBitmapCacheArray.length > i)
					uiValue =
					(((mBitmapCacheArray[i].isPersistent()) ? 1 : 0) << 31)	|
					((int)mBitmapCacheArray[i].getNumberOfEntries() & 0x7fffffff);
				
				byteCount += 4;
				sendingBuffer.set32LsbFirst(byteCount, uiValue);
			}
			
			++byteCount;
			// The number of caches follows the five slots, then a zero byte, then the 16-bit
			// flags.
			sendingBuffer.set8(byteCount, mBitmapCacheArray.length);

			++byteCount;
			sendingBuffer.set8(byteCount, 0);

			byteCount +=2;
			sendingBuffer.set16LsbFirst(byteCount, mCacheFlags);
			return byteCount;
		}
		
		@Override
		public int parse(ReceivingBuffer receivingBuffer, int offset, int length) {
			return 0;
		}

		@Override
		public int getType() {
			return 19;
		}

		@Override
		public void beProcessed(RdpLayer rdpLayer) {
			throw new RuntimeException();			
		}

}
