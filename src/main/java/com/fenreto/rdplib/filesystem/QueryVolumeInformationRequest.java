/*
 * Same layout as the file information query: class and length as little-endian four-byte values,
 * then 24 padding bytes, 32 bytes in all. The disk file reads only the class.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;

public class QueryVolumeInformationRequest {

	int mFsInformationClass;
	@SuppressWarnings("unused")
	int mLength;
	public int parse(ReceivingBuffer receivingBuffer, int offset) {
		int bufferIndex = offset;
		mFsInformationClass = receivingBuffer.get32LsbFirst(bufferIndex);
		bufferIndex += Size.DWORD;
		mLength = receivingBuffer.get32LsbFirst(bufferIndex);
		bufferIndex += Size.DWORD;
		bufferIndex += Size.UCHAR * 24; // padding
		return bufferIndex;
	}
}
