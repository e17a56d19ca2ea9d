/*
 * Writes the 4-byte Length from mLength after first moving the offset by one byte, so the returned
 * offset is offset + 5.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.SendingBuffer;

public class WriteResponse extends IoResponse {
	int mLength;

	@Override
	public int apply(SendingBuffer buffer, int offset) {
		int newOffset = offset;

		newOffset += 1;

		/* Length (4 bytes) */
		newOffset += 4;
		buffer.set32LsbFirst(newOffset, mLength);

		return newOffset;
	}

}
