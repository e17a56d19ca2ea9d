/*
 * Parses a directory query: a four-byte information class, a one-byte initial-query flag, a
 * four-byte path length and 23 padding bytes, then the path only when the flag is set. It returns
 * the index just after the bytes it consumed.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;

public class QueryDirectoryRequest {
	int mFsInformationClass;
	String mPath;

	public int parse(ReceivingBuffer receivingBuffer, int offset) {
		int bufferIndex = offset;
		mFsInformationClass = receivingBuffer.get32LsbFirst(bufferIndex);
		bufferIndex += Size.DWORD;
		int initialQuery = receivingBuffer.get8(bufferIndex);
		bufferIndex += Size.UCHAR;
		int pathLength = receivingBuffer.get32LsbFirst(bufferIndex);
		bufferIndex += Size.DWORD;
		bufferIndex += Size.UCHAR * 23;
		if (initialQuery != 0) {
			// the path length includes a two-byte Unicode null terminator
			if (pathLength > 2) {
				mPath = receivingBuffer.getUnicodeString(bufferIndex, pathLength - 2);
			}
			// The full length, terminator included, is skipped; a length of 2 leaves mPath
			// unchanged but still advances two bytes.
			bufferIndex += pathLength;
		}
		return bufferIndex;
	}
}
