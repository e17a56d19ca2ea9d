package com.fenreto.rdplib;

public class OffscreenBitmapCapabilityData extends CapabilityData {
	public final static int NOT_SUPPORTED = 0;
	public final static int SUPPORTED = 1;

	int mOffscreenSupportLevel = NOT_SUPPORTED;
	int mOffscreenCacheEntries = 0;
	int mOffscreenCacheSize = 0;

	public OffscreenBitmapCapabilityData() {
	}

	public int getType() {
		return 17;
	}

	public int apply(SendingBuffer buffer, int offset) {
		int new_offset = offset;
		
		// offscreenSupportLevel (4 bytes): A 32-bit unsigned integer. Specifies
		// if the server has support for offscreen bitmap caching.
		//
		// This field MUST be set to one of the following values.
		//
		// +----------------------------------+-------------------------
		// | +-----------------+
		// | Value | Meaning
		// |
		// +----------------------------------+-------------------------
		// | |
		// |
		// +----------------------------------+-------------------------
		// |TS_OFFSCREEN_SUPPORTED 0x00000001 | Offscreen bitmap caching is |
		// | | supported.
		// |
		// +----------------------------------+-------------------------
		// | |
		// |
		// +----------------------------------+-------------------------
		// |TS_OFFSCREEN_NOTSUPPORTED | Offscreen bitmap caching is not |
		// |0x00000000 | supported.
		// |
		// +----------------------------------+-------------------------

		// offscreenCacheSize (2 bytes): A 16-bit unsigned integer. The size (in
		// kilobytes (KB)) reserved for offscreen bitmap caching by the server.
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, mOffscreenCacheEntries);
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, mOffscreenCacheSize);
		new_offset += 4;
		buffer.set32LsbFirst(new_offset, mOffscreenSupportLevel);

		return new_offset;
	}

	public int parse(ReceivingBuffer buffer, int offset, int length)
			throws RdplibException {

		throw new RuntimeException();
	}

	public void beProcessed(RdpLayer rdpLayer) {
		throw new RuntimeException();
	}

}
