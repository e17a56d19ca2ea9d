/*
 * Serializes the client's quality-mode message: a 16-bit mode and 2 bytes of padding, followed by
 * the shared header.
 */
package com.fenreto.rdplib.sound;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class QualityModePdu extends SoundPdu {
	public SndPduHeader mHeader=new SndPduHeader();
	
	/**
	 * Wire codes for mQualityMode.
	 */
	public static final int DYNAMIC_QUALITY=0x0000;
	public static final int MEDIUM_QUALITY=0x0001;
	public static final int HIGH_QUALITY=0x0002;
	

	int mQualityMode;

	@Override
	public int apply(SendingBuffer buf, int targetOffset) {
		int length=targetOffset;

		//padding
		length+=2;
		length+=2;

		// The body is 4 bytes, so apply returns targetOffset+8 once the 4-byte header is added.
		buf.set16LsbFirst(length, mQualityMode);
		
		mHeader.mMsgType=getType();
		mHeader.mBodySize=length-targetOffset;
		
		return mHeader.apply(buf, length);
	}

	@Override
	public int getType() {
		return SNDC_QUALITYMODE;
	}

	@Override
	public int parse(ReceivingBuffer buf, int targetOffset)
			throws RdplibException {
		throw new RuntimeException();
	}

}
