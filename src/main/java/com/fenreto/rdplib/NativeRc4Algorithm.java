/*
 * Wraps a native context from the rdpjni library. The constructor creates it, writeBytes
 * initialises it from rgbKey and cb, transferBytes transforms cb bytes from rgbIn at ibIn into
 * rgbOut at ibOut, and finalize destroys it.
 */
package com.fenreto.rdplib;

import unnamed.ByteSink;

public class NativeRc4Algorithm implements ByteSink
{
	static {
		System.loadLibrary("rdpjni");
	}

	/**
	 * This handle is passed to every native call and released in finalize.
	 */
	private final long nativeContext;

	public NativeRc4Algorithm() {
		nativeContext = create();
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			destroy(nativeContext);
		} finally {
			super.finalize();
		}
	}
	
	@Override
	public final void writeBytes(final byte[] rgbKey, final int cb) {
		init(nativeContext, rgbKey, cb);
	}

	@Override
	public final void transferBytes(final byte[] rgbIn, final int ibIn, final byte[] rgbOut, final int ibOut, final int cb) {
		transform(nativeContext, rgbIn, ibIn, rgbOut, ibOut, cb);
	}

	private native long create();
	
	private native void destroy(final long nativeContext);
	
	private native void init(final long nativeContext, final byte[] rgbKey, final int cb);

	private native void transform(final long nativeContext, final byte[] rgbIn, final int ibIn, final byte[] rgbOut, final int ibOut, final int cb);
}
