/*
 * Builds the outgoing sound confirmation message: a body with the confirmed block number and a
 * timestamp, then a sound header typed 5 whose body size is taken from how far the body advanced.
 */
package com.fenreto.rdplib.sound;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class WaveConfirmPdu extends SoundPdu {

	@Override
	public int getType() 
	{
		return 5;
	}

	@Override
	public int apply(SendingBuffer sendingBuffer, int offset) {
		int new_offset = offset;
		new_offset += 1; // unused byte
		new_offset += 1;
		sendingBuffer.set8(new_offset, mConfirmedBlockNo);
		new_offset += 2;
		sendingBuffer.set16LsbFirst(new_offset, mTimeStamp);
		
		mHeader.mMsgType = 5;
		// The body size is always 4 here, since the offset moves by 1, 1 and 2 before the
		// timestamp is written.
		mHeader.mBodySize = new_offset - offset;

		// The header is applied after the body, starting at the body's end offset, and its result
		// is what the caller receives.
		return mHeader.apply(sendingBuffer, new_offset);
	}

	@Override
	public int parse(ReceivingBuffer receivingBuffer, int offset) throws RdplibException {
		return 0;
	}
	
	public SndPduHeader mHeader = new SndPduHeader();
	public int mConfirmedBlockNo;
	public int mTimeStamp;
}
