/*
 * Wraps a native decoder instance identified by a long handle. Construction creates it from the
 * channel count, block size and the whole coefficient array, each frame callback decodes into the
 * output array, the end callback resets it, and finalization destroys it.
 */
package com.fenreto.rdplib.sound;

import unnamed.FrameCallback;

public class NativeAdpcmDecoder implements FrameCallback {
    
	static {
		// Runs once when the class is initialized, so the library is loaded before any native
		// method here can be called.
		System.loadLibrary("rdpjni");
	}
    
    private final long handle;
    
    public NativeAdpcmDecoder(int channels, int blockSize, byte[] coefficients) {
   		this.handle = create(channels, blockSize, coefficients, 0, coefficients.length);
    }

    protected void finalize() throws Throwable {
    	try {
    		destroy(handle);
    	} finally {
    		super.finalize();
    	}
    };

    private native long create(int channels, int blockSize, byte[] coefficients, int coOffset, int coLength);
    private native void destroy(long handle);
    private native void decode(long handle, byte[] input, int inOffset, int inLength, short[] output, int outOffset, int[] options);
    private native void reset(long handle);

    @Override
    public final void onFrame(byte[] input, int inOffset, int inLength,
    		short[] output, int[] options) {
    	decode(handle, input, inOffset, inLength, output, 0, options);
    }

	@Override
	public final void onEnd() {
		reset(handle);
	}
}
