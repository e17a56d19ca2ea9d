/*
 * Writes the 4-byte Length of a set-information response from mLength and returns offset + 4.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.SendingBuffer;

public class SetInformationResponse extends IoResponse {
	int mLength;

	@Override
	public int apply(SendingBuffer buffer, int offset) {
		int newOffset = offset;

		newOffset += 4;

		/* Length (4 bytes) */
		buffer.set32LsbFirst(newOffset, mLength);

		return newOffset;
	}

}
