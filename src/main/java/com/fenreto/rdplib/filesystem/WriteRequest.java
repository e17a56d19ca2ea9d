/*
 * Parses the 32-byte header of a write request: a 4-byte length, an 8-byte file offset and 20
 * bytes of padding. The returned offset points just past the padding.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;

public class WriteRequest {
	int mLength;
	long mOffset;

	public int parse(ReceivingBuffer buffer, int offset) {
		int newOffset = offset;

		/* Length (4 bytes) */
		mLength = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		/* Offset (8 bytes) */
		mOffset = buffer.get64LsbFirst(newOffset);
		newOffset += 8;
		/* Padding (20 bytes) */
		newOffset += 20;

		return newOffset;
	}
}
