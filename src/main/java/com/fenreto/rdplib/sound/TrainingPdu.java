/*
 * Parses a received sound training message that holds a 16-bit timestamp and a 16-bit pack size,
 * both least significant byte first, and hands itself to the sound channel's matching process
 * overload; apply always throws, so this message is only read.
 */
package com.fenreto.rdplib.sound;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

import java.io.IOException;

public class TrainingPdu extends SoundPdu {

	@Override
	public int getType() 
	{
		return 6;
	}

	@Override
	public void beProcessed(SoundVirtualChannel soundVirtualChannel) throws RdplibException, IOException, InterruptedException {
		soundVirtualChannel.process(this);
	}

	@Override
	public int apply(SendingBuffer sendingBuffer, int offset) {
		throw new RuntimeException();
	}

	@Override
	public int parse(ReceivingBuffer receivingBuffer, int offset) {
		int new_offset = offset;
		mTimeStamp = receivingBuffer.get16LsbFirst(new_offset);
		new_offset += 2;
		mPackSize = receivingBuffer.get16LsbFirst(new_offset);
		new_offset += 2;
		
		// A non-zero pack size is taken as the whole message length counted from offset: offset 10
		// with pack size 8 returns 18, while pack size 0 returns 10 + 4 = 14.
		if (mPackSize != 0)
		{
			new_offset = offset + mPackSize;
		}
		return new_offset;
	}
	
	public int mTimeStamp;
	public int mPackSize;
}
