/*
 * Reads and writes the 4-byte sound PDU header: a message type byte, a pad byte and a 16-bit body
 * size.
 */
package com.fenreto.rdplib.sound;

import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class SndPduHeader {

	public int mMsgType;
	public int mBodySize;

	/**
	 * Writes the fields in reverse order and returns targetOffset+4.
	 */
	public int apply(SendingBuffer buf, int targetOffset) {
		int length=targetOffset;
		
		length+=2;
		buf.set16LsbFirst(length, mBodySize);
		
		length+=1+1; //padding
		
		buf.set8(length, mMsgType);
		
		return length;
	}

	public int parse(ReceivingBuffer rx_buf, int targetOffset) {
		int length=targetOffset;

		mMsgType=rx_buf.get8(length);
		length+=2;
		mBodySize=rx_buf.get16LsbFirst(length);
		length+=2;

		return length;
	}

}
