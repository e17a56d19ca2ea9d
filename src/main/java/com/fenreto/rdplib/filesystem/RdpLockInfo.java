/*
 * Reads one lock range as two little-endian 64-bit values, length first and offset second, and
 * returns the index just past those 16 bytes.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;

public class RdpLockInfo {
	long mLength; //ULONG64
	long mOffset; //ULONG64
	public int parse(ReceivingBuffer receivingBuffer, int offset) {
		int bufferIndex = offset;
		mLength = receivingBuffer.get64LsbFirst(bufferIndex);
		bufferIndex += Size.ULONG64;
		mOffset = receivingBuffer.get64LsbFirst(bufferIndex);
		bufferIndex += Size.ULONG64;
		return bufferIndex;
	}

}
