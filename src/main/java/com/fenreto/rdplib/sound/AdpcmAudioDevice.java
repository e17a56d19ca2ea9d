package com.fenreto.rdplib.sound;

public class AdpcmAudioDevice implements AudioDevice {
	private final AudioDevice mPcmAudioDevice;
	private final AdpcmDecoder mAdpcmDecoder;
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
		if(mOut==null||length*2>mOut.length)
			mOut=new short[length*2];
		int[] outLength=new int[1];
		mAdpcmDecoder.decode(data, offset, length, mOut, 0, outLength);
		if(outLength[0]>0)
			mPcmAudioDevice.write(mOut, 0, outLength[0]);
	}

	public void stop() {
		mPcmAudioDevice.stop();
		mAdpcmDecoder.reset();
	}

	public void write(short[] data, int offset, int length) {
		throw new RuntimeException();
	}

}
