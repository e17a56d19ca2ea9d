/*
 * Writes the volume data if set, then advances a DWORD and stores the number of bytes written,
 * zero when mData is null; no padding byte is added.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.SendingBuffer;

public class QueryVolumeInformationResponse extends IoResponse {

	VolumeInformationData mData;
	@Override
	public int apply(SendingBuffer buffer, int offset) {
		int bufferIndex = offset;
		if (mData != null) {
			bufferIndex = mData.apply(buffer, bufferIndex);
		}
		int length = bufferIndex - offset;
		bufferIndex += Size.DWORD;
		buffer.set32LsbFirst(bufferIndex, length);
		return bufferIndex;
	}

}
