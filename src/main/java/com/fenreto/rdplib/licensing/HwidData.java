/*
 * Writes mData and then the 32-bit mPlatformId, each by advancing the offset first. The returned
 * offset is offset + mData.length + 4, and mData must be assigned before apply.
 */
package com.fenreto.rdplib.licensing;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.SendingBuffer;

public class HwidData {
	int mPlatformId = 0;
	byte[] mData = null;

	public int apply(SendingBuffer buffer, int offset) throws RdplibException {
		int newOffset = offset;

		newOffset += mData.length;
		buffer.setByteArray(newOffset, mData);

		newOffset += 4;
		buffer.set32LsbFirst(newOffset, mPlatformId);

		return newOffset;
	}
}
