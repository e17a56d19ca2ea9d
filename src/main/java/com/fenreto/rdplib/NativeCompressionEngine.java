/*
 * Wraps a JNI decompressor: each instance owns a native handle, created at construction and
 * destroyed at finalization.
 */
package com.fenreto.rdplib;

import java.io.IOException;

public class NativeCompressionEngine {

	static {
		// Loaded once per class, before any native method, including the handle creation, can run.
		System.loadLibrary("rdpjni");
	}

	// long is guaranteed to be 64-bits
	final long mHandle = nativeCompressionEngineCreate();

	final byte[] mOut;

	public NativeCompressionEngine() {
		// Field initializers run before this body, so mHandle is already set here.
		nativeCompressionEngineFlush(mHandle);

		mOut = new byte[65536];
	}

	@Override
	protected void finalize()
		throws Throwable
	{
		try {
			nativeCompressionEngineDestroy(mHandle);
		}
		finally {
			super.finalize();
		}
	}

	public int getSupportedCompressionLevel() {
		return 1;
	}

	public void flush() {
		nativeCompressionEngineFlush(mHandle);
	}

	public byte[] decompress(byte[] in, int in_offset, int in_length, int compressionType, boolean packetAtFront, int[] out_offset, int[] out_length)
		throws RdplibException, IOException
	{
		nativeCompressionEngineDecompress(mHandle, compressionType, in, in_offset, in_length, packetAtFront, mOut, out_length);

		out_offset[0] = 0;

		// Returns the shared mOut array, so the next call overwrites this result; the output
		// always starts at offset zero.
		return mOut;
	}

	private native long nativeCompressionEngineCreate();

	private native void nativeCompressionEngineDestroy(long handle);

	private native void nativeCompressionEngineFlush(long handle);

	private native void nativeCompressionEngineDecompress(long handle, int compressionType, byte[] in, int in_offset, int in_length, boolean packetAtFront, byte[] out, int[] out_length) throws RdplibException;
}
