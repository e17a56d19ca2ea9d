/*
 * Serializes a create reply's body last field first: one byte of mInformation, then the 32-bit
 * mFileId, returning offset plus five.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.SendingBuffer;

public class DeviceCreateResponse extends IoResponse {
	public int mFileId;
	public int mInformation;

	@Override
	public int apply(SendingBuffer buffer, int newOffset) {
		newOffset += 1; // Padding 1 byte
		buffer.set8(newOffset, mInformation);
		newOffset += 4;
		buffer.set32LsbFirst(newOffset, mFileId);
		return newOffset;
	}

}
