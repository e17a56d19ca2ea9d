/*
 * Holds the server's formats-and-version message: parse skips flags, volume, pitch and datagram
 * port, then reads the format count, the last confirmed block, the version and a pad byte before
 * the formats, and beProcessed hands the result to the sound channel. apply follows the same
 * layout in reverse.
 */
package com.fenreto.rdplib.sound;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

import java.io.IOException;

public class ServerAudioFormatsAndVersionPdu extends SoundPdu {

	public SndPduHeader mHeader;

	public RdpAudioFormat[] mSndFormats;
	public int mVersion;
	public int mLastBlockConfirmed;

	public ServerAudioFormatsAndVersionPdu() {
		super();
		mHeader = new SndPduHeader();
		
	}

	public int getType() {
		return SNDC_FORMATS;
	}
	
	public void beProcessed(SoundVirtualChannel sink) throws RdplibException,
			IOException, InterruptedException {
		sink.process(this);
	}

	/**
	 * mSndFormats must be non-null; formats are written in array order, and with none the body is
	 * 20 bytes.
	 */
	public int apply(SendingBuffer buf, int targetOffset) {
		int length=targetOffset;

		for(RdpAudioFormat fmt: mSndFormats)
			length=fmt.apply(buf, length);

		length++;
		length+=2;
		
		buf.set16LsbFirst(length, mVersion);
		length+=1;

		buf.set8(length, mLastBlockConfirmed);
		length+=2;
		
		buf.set16LsbFirst(length, mSndFormats.length);
		// Port, pitch, volume and flags only reserve space; no values are written to them.
		length+=2; //wDGramPort
		
		length += 4; //dwPitch
		length += 4; //dwVolume
		length += 4; //dwFlags
		
		mHeader.mMsgType=getType();
		mHeader.mBodySize=length-targetOffset;
		
		return mHeader.apply(buf, length);
	}

	public int parse(ReceivingBuffer rx_buf, int targetOffset) {
		int length=targetOffset;
		length += 4; //dwFlags
		length += 4; //dwVolume
		length += 4; //dwPitch
		length += 2; //wDGramPort
		
		final int numberOfFormats=rx_buf.get16LsbFirst(length);
		length+=2;
		
		mLastBlockConfirmed=rx_buf.get8(length);
		length++;

		mVersion=rx_buf.get16LsbFirst(length);
		length+=2;

		length+=1; //padding

		// A zero count gives an empty array; each format's parse returns the offset where the next
		// one starts.
		mSndFormats=new RdpAudioFormat[numberOfFormats];
		for(int i=0;i<mSndFormats.length;++i)
		{
			mSndFormats[i]=new RdpAudioFormat();
			length=mSndFormats[i].parse(rx_buf, length);
		}

		return length;
	}


}
