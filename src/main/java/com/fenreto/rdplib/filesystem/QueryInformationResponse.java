/*
 * Writes the information data when present, then advances a DWORD and stores the written byte
 * count there; with no data the count is zero.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.SendingBuffer;

public class QueryInformationResponse extends IoResponse {

	InformationData mData;
	@Override
	public int apply(SendingBuffer buffer, int offset) {
		int bufferIndex = offset;
		int length = 0;
		if (mData != null) {
			bufferIndex = mData.apply(buffer, bufferIndex);
			length = bufferIndex - offset;
		}
		bufferIndex += Size.DWORD;
		buffer.set32LsbFirst(bufferIndex, length);
		return bufferIndex;
	}

}
