/*
 * Describes one audio format as a fixed 18 bytes of tag, channels, rate, byte rate, block
 * alignment and sample width, plus a length-prefixed trailing block held in mData. parse reads
 * these fields in order; apply writes them in reverse, starting with the extra data.
 */
package com.fenreto.rdplib.sound;

import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class RdpAudioFormat {

	public static final int WAVE_FORMAT_PCM               =0x0001;
	public static final int WAVE_FORMAT_ADPCM             =0x0002;

	public int mBitsPerSample;
	public int mBlockAlign;
	public int mAvgBytesPerSec;
	public int mSamplesPerSec;
	public byte[] mData;
	public int mFormatTag;
	public int mChannels;

	public RdpAudioFormat() {
		super();
	}

	public int apply(SendingBuffer buf, int targetOffset) {
		int length=targetOffset;		
		// The extra bytes lie beyond their own length field, so the offset moves past them first.
		if(mData!=null)
		{
			length+=mData.length;
			buf.setByteArray(length, mData);
		}
		length+=2;
		buf.set16LsbFirst(length, (mData!=null)?mData.length:0);
		length+=2;
		buf.set16LsbFirst(length, mBitsPerSample);
		length+=2;
		buf.set16LsbFirst(length, mBlockAlign);
		length+=4;
		buf.set32LsbFirst(length, mAvgBytesPerSec);
		length+=4;
		buf.set32LsbFirst(length, mSamplesPerSec);
		length+=2;
		buf.set16LsbFirst(length, mChannels);
		length+=2;
		// Example: 32 extra bytes make the format 18 + 32 = 50 bytes.
		buf.set16LsbFirst(length, mFormatTag);
		
		return length;
	}

	public int parse(ReceivingBuffer buf, int targetOffset) {
		int length=targetOffset;
		mFormatTag=buf.get16LsbFirst(length);
		length+=2;
		mChannels=buf.get16LsbFirst(length);
		length+=2;
		mSamplesPerSec=buf.get32LsbFirst(length);
		length+=4;
		mAvgBytesPerSec=buf.get32LsbFirst(length);
		length+=4;
		mBlockAlign=buf.get16LsbFirst(length);
		length+=2;
		mBitsPerSample=buf.get16LsbFirst(length);
		length+=2;
		final int extra=buf.get16LsbFirst(length);
		length+=2;
		// With cbSize zero mData is left as it was, so a new instance keeps null.
		if(extra>0)
		{
			mData=new byte[extra];
			buf.getByteArray(length, mData, 0, mData.length);
			length+=extra;
		}

		return length;
	}


}
