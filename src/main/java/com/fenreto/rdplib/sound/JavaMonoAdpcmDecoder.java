/*
 * Decodes mono block ADPCM: the first seven bytes of each block set the predictor coefficients,
 * the step and two history samples, and every later byte yields two samples. The block position
 * persists across calls, so a block may be split between decode calls.
 */
package com.fenreto.rdplib.sound;

class JavaMonoAdpcmDecoder extends JavaAdpcmDecoder {
	private ChannelState mChannelState;

	public JavaMonoAdpcmDecoder(int blockAlign, byte[] extra) {
		super(blockAlign, extra);
		mChannelState = new ChannelState();
	}

	@Override
	public void decode(byte[] in, int inStart, int inCount, short[] out,
			int outStart, int[] outCount) {
		// outCount covers only this call's samples; out needs room for up to two samples per input
		// byte.
		outCount[0]=0;
		int x;
		int i;
		for(i=0;i<inCount;++i)
		{
			switch (mInCounter) {
			case 0:
				x=(0xFF & in[i+inStart]);
				// An index past the coefficient table falls back to zero coefficients.
				if(x<mAdaptCoeff1.length)
				{
					mChannelState.mCoeff1 = mAdaptCoeff1[x];
					mChannelState.mCoeff2 = mAdaptCoeff2[x];
				}
				else
				{
					mChannelState.mCoeff1 = 0;
					mChannelState.mCoeff2 = 0;
				}
				break;
			case 1:
				x=(0xFF & in[i+inStart]);
				mChannelState.mDelta = x;
				break;
			case 2:
				x=(0xFF & in[i+inStart]);
				mChannelState.mDelta |= (x<<8);
				if((mChannelState.mDelta & 0x00008000)!=0)
					mChannelState.mDelta=-(0x00010000-mChannelState.mDelta);
				break;
			case 3:
				x=(0xFF & in[i+inStart]);
				mChannelState.mSample1 = x;
				break;
			case 4:
				x=(0xFF & in[i+inStart]);
				mChannelState.mSample1 |= (x<<8);
				if((mChannelState.mSample1 & 0x00008000)!=0)
					mChannelState.mSample1=-(0x00010000-mChannelState.mSample1);
				break;
			case 5:
				x=(0xFF & in[i+inStart]);
				mChannelState.mSample2 = x;
				break;
			case 6:
				x=(0xFF & in[i+inStart]);
				mChannelState.mSample2 |= (x<<8);
				if((mChannelState.mSample2 & 0x00008000)!=0)
					mChannelState.mSample2=-(0x00010000-mChannelState.mSample2);
				// Header samples are emitted older first: sample2, then sample1.
				out[outStart+outCount[0]++]=(short)mChannelState.mSample2;
				out[outStart+outCount[0]++]=(short)mChannelState.mSample1;
				break;
			default:
				x=(0xFF & in[i+inStart]);
				// The high nibble is decoded before the low one. Example: blockAlign 256 gives 2
				// header samples plus 249*2, so 500 samples per block.
				processNibble(mChannelState, (x >> 4) & 0x0F, out, outStart, outCount);
				processNibble(mChannelState, x & 0x0F, out, outStart, outCount);
				break;
			}
			if(++mInCounter==mBlockAlign)
				reset();
		}

	}

}
