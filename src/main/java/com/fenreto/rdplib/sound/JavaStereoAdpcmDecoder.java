/*
 * Decodes stereo block ADPCM into interleaved left/right samples: a 14-byte block header holds, in
 * turn, each channel's coefficient index, step, sample1 and sample2, left before right, and every
 * later byte carries one left and one right code. Each channel keeps its own predictor state,
 * while the block position is shared.
 */
package com.fenreto.rdplib.sound;

class JavaStereoAdpcmDecoder extends JavaAdpcmDecoder {
	private ChannelState mLeftChannelState;
	private ChannelState mRightChannelState;

	public JavaStereoAdpcmDecoder(int blockAlign, byte[] extra) {
		super(blockAlign, extra);
		mLeftChannelState = new ChannelState();
		mRightChannelState = new ChannelState();
	}

	@Override
	public void decode(byte[] in, int inStart, int inCount, short[] out,
			int outStart, int[] outCount) {
		// Resets the per-call sample count; output stays at most two samples per input byte.
		outCount[0]=0;
		int x;
		int i;
		for(i=0;i<inCount;++i)
		{
			switch (mInCounter) {
			case 0:
				x=(0xFF & in[i+inStart]);
				// An out-of-range index gives zero coefficients for that channel only.
				if(x<mAdaptCoeff1.length)
				{
					mLeftChannelState.mCoeff1 = mAdaptCoeff1[x];
					mLeftChannelState.mCoeff2 = mAdaptCoeff2[x];
				}
				else
				{
					mLeftChannelState.mCoeff1 = 0;
					mLeftChannelState.mCoeff2 = 0;
				}
				break;
			case 1:
				x=(0xFF & in[i+inStart]);
				if(x<mAdaptCoeff1.length)
				{
					mRightChannelState.mCoeff1 = mAdaptCoeff1[x];
					mRightChannelState.mCoeff2 = mAdaptCoeff2[x];
				}
				else
				{
					mRightChannelState.mCoeff1 = 0;
					mRightChannelState.mCoeff2 = 0;
				}
				break;
			case 2:
				x=(0xFF & in[i+inStart]);
				mLeftChannelState.mDelta = x;
				break;
			case 3:
				x=(0xFF & in[i+inStart]);
				// Sign-extends the little-endian 16-bit step, e.g. bytes 0x00, 0xFF give -256.
				mLeftChannelState.mDelta |= (x<<8);
				if((mLeftChannelState.mDelta & 0x00008000)!=0)
					mLeftChannelState.mDelta=-(0x00010000-mLeftChannelState.mDelta);
				break;
			case 4:
				x=(0xFF & in[i+inStart]);
				mRightChannelState.mDelta = x;
				break;
			case 5:
				x=(0xFF & in[i+inStart]);
				mRightChannelState.mDelta |= (x<<8);
				if((mRightChannelState.mDelta & 0x00008000)!=0)
					mRightChannelState.mDelta=-(0x00010000-mRightChannelState.mDelta);
				break;
			case 6:
				x=(0xFF & in[i+inStart]);
				mLeftChannelState.mSample1 = x;
				break;
			case 7:
				x=(0xFF & in[i+inStart]);
				mLeftChannelState.mSample1 |= (x<<8);
				if((mLeftChannelState.mSample1 & 0x00008000)!=0)
					mLeftChannelState.mSample1=-(0x00010000-mLeftChannelState.mSample1);
				break;
			case 8:
				x=(0xFF & in[i+inStart]);
				mRightChannelState.mSample1 = x;
				break;
			case 9:
				x=(0xFF & in[i+inStart]);
				mRightChannelState.mSample1 |= (x<<8);
				if((mRightChannelState.mSample1 & 0x00008000)!=0)
					mRightChannelState.mSample1=-(0x00010000-mRightChannelState.mSample1);
				break;
			case 10:
				x=(0xFF & in[i+inStart]);
				mLeftChannelState.mSample2 = x;
				break;
			case 11:
				x=(0xFF & in[i+inStart]);
				mLeftChannelState.mSample2 |= (x<<8);
				if((mLeftChannelState.mSample2 & 0x00008000)!=0)
					mLeftChannelState.mSample2=-(0x00010000-mLeftChannelState.mSample2);
			case 12:
				x=(0xFF & in[i+inStart]);
				mRightChannelState.mSample2 = x;
				break;
			case 13:
				x=(0xFF & in[i+inStart]);
				mRightChannelState.mSample2 |= (x<<8);
				if((mRightChannelState.mSample2 & 0x00008000)!=0)
					mRightChannelState.mSample2=-(0x00010000-mRightChannelState.mSample2);
				// Header samples go out as two frames, older first: left/right sample2, then
				// left/right sample1.
				out[outStart+outCount[0]++]=(short)mLeftChannelState.mSample2;
				out[outStart+outCount[0]++]=(short)mRightChannelState.mSample2;
				out[outStart+outCount[0]++]=(short)mLeftChannelState.mSample1;
				out[outStart+outCount[0]++]=(short)mRightChannelState.mSample1;
				break;
			default:
				x=(0xFF & in[i+inStart]);
				// The high nibble drives the left channel and the low nibble the right, so each
				// data byte makes one frame. Example: blockAlign 512 gives 4 + 498*2 = 1000
				// samples, which is 500 frames.
				processNibble(mLeftChannelState, (x >> 4) & 0x0F, out, outStart, outCount);
				processNibble(mRightChannelState, x & 0x0F, out, outStart, outCount);
				break;
			}
			// Reaching blockAlign bytes restarts header parsing at the next byte.
			if(++mInCounter==mBlockAlign)
				reset();
		}

	}

}
