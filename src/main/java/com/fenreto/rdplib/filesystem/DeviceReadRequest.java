/*
 * Parses a read request body: a 32-bit length, a 64-bit file offset, then 20 skipped bytes, so
 * offset 0 returns 32.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;

public class DeviceReadRequest {

	public int mLength;
	public long mOffset;

	public int parse(ReceivingBuffer buffer, int offset) {
		int newOffset = offset;
		mLength = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		mOffset = buffer.get64LsbFirst(newOffset);
		newOffset += 8;
		newOffset += 20; // Padding
		return newOffset;
	}

}
