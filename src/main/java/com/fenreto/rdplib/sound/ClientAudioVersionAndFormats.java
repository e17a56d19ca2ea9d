/*
 * Serializes the client's formats reply: the format list, version, format count, datagram port,
 * pitch, volume and flags, then the shared 4-byte header; parse reads nothing and returns the
 * offset unchanged.
 */
package com.fenreto.rdplib.sound;

import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class ClientAudioVersionAndFormats extends SoundPdu {

	public static final int TSSNDCAPS_ALIVE=0x00000001;
	public static final int TSSNDCAPS_VOLUME=0x00000002;
	public static final int TSSNDCAPS_PITCH=0x00000004;
	
	public SndPduHeader mHeader;

	public RdpAudioFormat[] mSndFormats;
	public int mVersion;
	public int mDGramPort;
	public int mPitch;
	public int mVolume;
	public int mFlags;

	public ClientAudioVersionAndFormats() {
		super();
		mHeader = new SndPduHeader();
		
	}

	@Override
	public int getType() {
		return SNDC_FORMATS;
	}
	
	/**
	 * Fields go out in the reverse of the order the server PDU's parse reads them, each offset
	 * advanced by the field width before the write; with no formats the body spans 20 bytes.
	 */
	public int apply(SendingBuffer buf, int targetOffset) {
		int length=targetOffset;
		
		if(mSndFormats!=null)
		{
			for(int i=mSndFormats.length-1;i>=0;--i)
			{
				RdpAudioFormat fmt=mSndFormats[i];
				length=fmt.apply(buf, length);
			}
		}

		length++; //padding

		length+=2;

		buf.set16LsbFirst(length, mVersion);
		// Skips the one-byte slot that the server form of this message uses for the last confirmed
		// block.
		length+=1;
		length+=2;
		
		buf.set16LsbFirst(length,(mSndFormats!=null)?mSndFormats.length:0);
		length+=2;
		
		buf.set16LsbFirst(length,mDGramPort);
		length+=4;
		
		buf.set32LsbFirst(length,mPitch);
		length+=4;
		
		buf.set32LsbFirst(length,mVolume);
		length+=4;
		
		buf.set32LsbFirst(length,mFlags);
		
		mHeader.mMsgType=getType();
		mHeader.mBodySize=length-targetOffset;
		
		return mHeader.apply(buf, length);
	}
	
	public int parse(ReceivingBuffer rx_buf, int targetOffset) {
		int length=targetOffset;
		return length;
	}


}
