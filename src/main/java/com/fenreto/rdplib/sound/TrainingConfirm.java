/*
 * Serializes the client's training reply: a 16-bit pack size and a 16-bit time stamp behind the
 * shared header, with type SNDC_TRAINING.
 */
package com.fenreto.rdplib.sound;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class TrainingConfirm extends SoundPdu {
	public SndPduHeader mHeader;
	public int mTimeStamp;
	public int mPackSize;
	

	public TrainingConfirm() {
		super();
		mHeader = new SndPduHeader();
		
	}

	public int getType() {
		return SNDC_TRAINING;
	}
	

	public int apply(SendingBuffer buf, int targetOffset) {
		int length=targetOffset;

		length += 2; //wPackSize
		buf.set16LsbFirst(length,mPackSize);
		length+=2;
		
		// The time stamp takes a 16-bit field; the body is 4 bytes, so apply returns
		// targetOffset+8.
		buf.set16LsbFirst(length,mTimeStamp);
		
		mHeader.mMsgType=getType();
		mHeader.mBodySize=length-targetOffset;
		
		return mHeader.apply(buf, length);
	}
	
	
	public int parse(ReceivingBuffer rx_buf, int targetOffset)
			throws RdplibException {
		return 0;
	}

}
