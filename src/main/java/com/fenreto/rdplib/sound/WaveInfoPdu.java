/*
 * Parses the wave info message that announces an audio block: timestamp, format number, block
 * number and the first four data bytes. beProcessed dispatches the message to the sound channel's
 * handler, and apply always throws.
 */
package com.fenreto.rdplib.sound;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

import java.io.IOException;

/*
 * Wave Info PDU, received from the RDP server
 * */
public class WaveInfoPdu extends SoundPdu {
	@Override
	public int apply(SendingBuffer sendingBuffer, int offset) {
		throw new RuntimeException();
	}

	@Override
	public void beProcessed(SoundVirtualChannel soundVirtualChannel) throws RdplibException, IOException, InterruptedException {
		soundVirtualChannel.process(this);
	}

	@Override
	public int parse(ReceivingBuffer receivingBuffer, int offset) {
		int new_offset = offset;
		mTimeStamp = receivingBuffer.get16LsbFirst(new_offset);
		new_offset += 2;
		mFormatNo = receivingBuffer.get16LsbFirst(new_offset);
		new_offset += 2;
		// Only one byte holds the block number and the next three are skipped, so the four data
		// bytes start at offset + 8 and parse returns offset + 12.
		mBlockNo = receivingBuffer.get8(new_offset);
		new_offset += 4; //one byte and three unused bytes
		receivingBuffer.getByteArray(new_offset, mData, 0, 4);
		new_offset += 4;
		
		return new_offset;
	}

	@Override
	public int getType() 
	{
		return 2;
	}

	public int mTimeStamp;
	public int mFormatNo;
	public int mBlockNo;
	public byte mData[] = new byte[4];
	/**
	 * Parse never sets this field, so it stays 0 until other code assigns it.
	 */
	public long mReceivedFromNetworkTimeStamp;

}
