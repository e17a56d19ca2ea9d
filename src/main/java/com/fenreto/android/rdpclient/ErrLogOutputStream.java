/*
 * Collects written bytes and logs them as one error-level message on each flush, then empties the
 * buffer.
 */
package com.fenreto.android.rdpclient;

import android.util.Log;

import java.io.IOException;

class ErrLogOutputStream extends LogOutputStream {

	public ErrLogOutputStream(String tag) {
		super(tag);
	}

	@Override
	public void write(int oneByte) throws IOException {
		mBos.write(oneByte);
	}

	@Override
	public void flush() throws IOException {
		// Decoded with the platform default charset.
		final String s = new String(mBos.toByteArray());
		Log.e(mTag, s);
		mBos.reset();
	}
	
}
