/*
 * Shared core of the pure-Java ADPCM decoders: the constructor unpacks samples per block and
 * signed predictor coefficient pairs from the format's extra bytes, and processNibble turns one
 * 4-bit code into a clamped sample while adapting the channel's step size. Subclasses walk each
 * block byte by byte, with mInCounter as the position in the current block.
 */
package com.fenreto.rdplib.sound;

abstract class JavaAdpcmDecoder implements AdpcmDecoder {
	final int[] mAdaptCoeff1;
	final int[] mAdaptCoeff2;
	protected final int mBlockAlign;
	int mSamplesPerBlock;
	/**
	 * Byte position inside the current block; it wraps to 0 after mBlockAlign bytes.
	 */
	protected int mInCounter;
	
	static final int ADAPTATION_TABLE[] = {
		230, 230, 230, 230, 307, 409, 512, 614,
		768, 614, 512, 409, 307, 230, 230, 230
	};
	
	public JavaAdpcmDecoder(int blockAlign, byte[] extra) {
		mBlockAlign=blockAlign;
		mSamplesPerBlock=(extra.length>=2)?((extra[0] & 0xFF) | ((extra[1] & 0xFF) << 8)):0;
		final int declaredCoef=(extra.length>=4)?((extra[2] & 0xff)|((extra[3]&0xff)<<8)):0;
		// Coefficient pairs take 4 bytes each after a 4-byte prefix, so the declared count is
		// capped by what fits: 20 extra bytes hold at most 4 pairs.
		final int numCoef=Math.min(declaredCoef, Math.max(0, (extra.length-4)/4));
		mAdaptCoeff1=new int[numCoef];
		mAdaptCoeff2=new int[numCoef];
		
		for(int i=0;i<numCoef;++i)
		{
			mAdaptCoeff1[i]=(extra[i*4+4] & 0xFF) | ((extra[i*4+5] & 0xFF) << 8);
			// Sign-extends 16 bits, e.g. 0xFF00 (65280) becomes -256.
			if((mAdaptCoeff1[i] & 0x00008000)!=0)
				mAdaptCoeff1[i]=-(0x00010000-mAdaptCoeff1[i]);
			mAdaptCoeff2[i]=(extra[i*4+6] & 0xFF) | ((extra[i*4+7] & 0xFF) << 8);
			if((mAdaptCoeff2[i] & 0x00008000)!=0)
				mAdaptCoeff2[i]=-(0x00010000-mAdaptCoeff2[i]);
		}		
		
	}
	
	public void reset() {
		mInCounter=0;
	}
	
	protected void processNibble(ChannelState channelState, int nibble, short[] out, int outStart, int[] outCount) {
		int signedNibble=nibble;
		if((signedNibble & 8)!=0)
		{
			signedNibble=-(16-signedNibble);
		}
		
		// Example: sample1 100, coeff1 256, other terms 0, delta 16 and nibble 0xF (-1) give 100 -
		// 16 = 84.
		long predictor=(((channelState.mSample1*channelState.mCoeff1)+(channelState.mSample2*channelState.mCoeff2))>>8)+(channelState.mDelta*signedNibble);
		
		if(predictor>32767)
			predictor=32767;
		else if(predictor<-32768)
			predictor=-32768;
		
		channelState.mSample2=channelState.mSample1;
		channelState.mSample1=(int)predictor;
		out[outStart+outCount[0]++]=(short)channelState.mSample1;
		
		// The step scales by table/256 for each nibble and never drops below 16; delta 256 with
		// nibble 8 becomes 768.
		channelState.mDelta=(ADAPTATION_TABLE[nibble]*channelState.mDelta) >> 8;
		channelState.mDelta=Math.max(16, channelState.mDelta);
	}
	
	public abstract void decode(byte[] in, int inStart, int inCount, short[] out, int outStart, int[] outCount);

	static class ChannelState
	{
		public int mSample1;
		public int mSample2;
		public int mDelta;
		public int mCoeff1;
		public int mCoeff2;
	}
}
