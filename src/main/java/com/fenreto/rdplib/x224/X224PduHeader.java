/*
 * Reads the leading length indicator and type code of an X224 message and returns offset + 2.
 */
package com.fenreto.rdplib.x224;

import com.fenreto.rdplib.ReceivingBuffer;

public class X224PduHeader {
	
	public int parse(ReceivingBuffer receivingBuffer, int offset) { 
		int new_offset = offset;
		mLength = receivingBuffer.get8(new_offset);

		// The wire value excludes its own byte, so adding 1 gives the full header size: an
		// indicator of 6 becomes 7.
		mLength++;
		new_offset++;
		mCode = receivingBuffer.get8(new_offset);
		new_offset++;

		return new_offset;
	}
	
	public int mLength;
	public int mCode;
	
	public final static int ERROR_CODE = 0x80;
	/**
	 * This shares the value 0x80 with ERROR_CODE, so the code value alone cannot tell the two
	 * apart.
	 */
	public final static int DISCONNECT_REQUEST_CODE = 0x80;
	
	public final static int DATA_CODE = 0xf0;
	public final static int CONNECTION_REQUEST_CODE = 0xe0;
    public final static int CONNECTION_CONFIRM_CODE = 0xd0;
}
