/*
 * Serializes one directory entry at the offset, then advances a DWORD and stores the entry's byte
 * length there; with no entry, one extra byte is skipped and zero is stored.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.SendingBuffer;

public class QueryDirectoryResponse extends IoResponse {
	
	FileInformation mFileInformation;
	@Override
	public int apply(SendingBuffer buffer, int offset) {
		int bufferIndex = offset;
		int length = 0;
		if (mFileInformation != null) {
			bufferIndex = mFileInformation.apply(buffer, bufferIndex);
			length = bufferIndex - offset;
		}
		if (length == 0) {
			bufferIndex += Size.UCHAR;
		}
		bufferIndex += Size.DWORD;
		buffer.set32LsbFirst(bufferIndex, length);
		return bufferIndex;
	}

}
