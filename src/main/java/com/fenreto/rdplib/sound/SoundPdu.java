/*
 * Base of all sound channel messages: each subclass reports its type code, writes with apply and
 * reads with parse, both of which take an offset and return the offset after the data. create maps
 * a received type code to the matching subclass, and beProcessed lets a message route itself to
 * the channel.
 */
package com.fenreto.rdplib.sound;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

import java.io.IOException;

public abstract class SoundPdu {
	public static final int SNDC_CLOSE=1;
	public static final int SNDC_WAVE=2;
	public static final int SNDC_SETVOLUME=3;
	public static final int SNDC_SETPITCH=4;
	public static final int SNDC_WAVECONFIRM=5;
	public static final int SNDC_TRAINING=6;
	public static final int SNDC_FORMATS=7;
	public static final int SNDC_CRYPTKEY=8;
	public static final int SNDC_WAVEENCRYPT=9;
	public static final int SNDC_UDPWAVE=10;
	public static final int SNDC_UDPWAVELAST=11;
	public static final int SNDC_QUALITYMODE=12;
	
	public static SoundPdu create(int type) {
		SoundPdu ret=null;
		
		switch(type)
		{
		case SNDC_CLOSE:
			ret=new SoundClosePdu();
			break;
		case SNDC_TRAINING:
			ret=new TrainingPdu();
			break;
		case SNDC_FORMATS:
			ret=new ServerAudioFormatsAndVersionPdu();
			break;
		case SNDC_WAVE:
			ret=new WaveInfoPdu();
			break;
		}
		
		return ret;
	}
	
	public abstract int getType();

	/**
	 * Does nothing by default; subclasses override it to call the channel's process overload for
	 * themselves.
	 */
	public void beProcessed(SoundVirtualChannel sink) throws RdplibException,
			IOException, InterruptedException {
	}

	public abstract int apply(SendingBuffer buf, int targetOffset);
	public abstract int parse(ReceivingBuffer buf, int targetOffset) throws RdplibException;
}
