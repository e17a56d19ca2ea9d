/*
 * Writes the 4-byte ReadLength of a read response and returns the offset advanced by 4.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.SendingBuffer;

public class ReadResponse extends IoResponse {
	public static int apply(SendingBuffer buffer, int offset, int length) {
		int newOffset = offset;
		/* ReadLength (4 bytes) */
		newOffset += 4;
		buffer.set32LsbFirst(newOffset, length);
		return newOffset;
	}
}
