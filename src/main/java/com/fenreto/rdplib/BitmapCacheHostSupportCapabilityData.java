/*
 * The server's bitmap cache host support capability, type 18. Parsing keeps only the cache version
 * byte.
 */
package com.fenreto.rdplib;

public class BitmapCacheHostSupportCapabilityData extends CapabilityData {
	 public static final int TS_BITMAPCACHE_REV2	= 0x0001;
	 
	 public int mCacheVersion = 0;
	 
		@Override
		public void beProcessed(RdpLayer rdpLayer) throws RdplibException {
			rdpLayer.processServerCapabilityData(this);
		}

		@Override
		public int getType() {
			return 18;
		}

		@Override
		public int parse(ReceivingBuffer receivingBuffer, int offset, int length) throws RdplibException {
			int byteCount = offset;
			
			// Layout: a version byte, then three padding bytes, so parse always returns offset +
			// 4, whatever the length is.
			mCacheVersion = receivingBuffer.get8(byteCount);
			++byteCount;

			//pad1 - 1 byte always ignored (do not care about reading)
			++byteCount;
			
			//pad2 - 2 byte always sent as zero
			byteCount +=2;
			
			return byteCount;
		}

		@Override
		public int apply(SendingBuffer sendingBuffer, int offset) {
			throw new RuntimeException();
		}
}
