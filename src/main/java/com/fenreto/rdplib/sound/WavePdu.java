/*
 * Reads a wave data block into an mData array sized by the caller: with length 100 it skips four
 * wire bytes, fills slots 4 to 99, leaves slots 0 to 3 as they were and returns offset + 100.
 */
package com.fenreto.rdplib.sound;

import com.fenreto.rdplib.ReceivingBuffer;

public class WavePdu {
	public int parse(ReceivingBuffer receivingBuffer, int offset) {
		int new_offset = offset;
		new_offset += 4;
		receivingBuffer.getByteArray(new_offset, mData, 4, mData.length - 4);
		new_offset += mData.length;
		
		return new_offset;
	}
	
	public byte[] mData;

}
