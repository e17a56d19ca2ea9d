/*
 * Adapts a PCM AudioDevice to accept block-compressed audio: each byte write goes through a
 * decoder built from the channel count, block alignment and format data, and any 16-bit samples it
 * yields are passed on, while start and stop delegate to the wrapped device.
 */
package com.fenreto.rdplib.sound;

import unnamed.FrameCallback;

public class AdpcmAudioDevice implements AudioDevice {
	private final AudioDevice mPcmAudioDevice;
	private final FrameCallback mAdpcmDecoder;
	private short[] mOut;
	
	public AdpcmAudioDevice(int channels, int blockAlign, byte[] data, AudioDevice pcmAudioDevice)
	{
		mAdpcmDecoder=new NativeAdpcmDecoder(channels, blockAlign, data);
		mPcmAudioDevice=pcmAudioDevice;
	}
	
	public void start()
	{
		mPcmAudioDevice.start();
	}
	
	public void write(byte[] data, int offset, int length) {
		// The buffer is sized for two samples per input byte (1024 bytes need 2048 shorts); it
		// only grows and is reused across calls.
		if(mOut==null||length*2>mOut.length)
			mOut=new short[length*2];
		int[] outLength=new int[1];
		mAdpcmDecoder.onFrame(data, offset, length, mOut, outLength);
		if(outLength[0]>0)
			mPcmAudioDevice.write(mOut, 0, outLength[0]);
	}

	public void stop() {
		mPcmAudioDevice.stop();
		mAdpcmDecoder.onEnd();
	}

	public void write(short[] data, int offset, int length) {
		throw new RuntimeException();
	}

}
