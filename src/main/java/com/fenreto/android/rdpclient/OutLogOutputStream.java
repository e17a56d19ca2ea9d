/*
 * Collects the bytes written to it and, on flush, logs them as one verbose entry under the tag,
 * then empties the buffer. When App.LOGV is false, nothing is kept or logged.
 */
package com.fenreto.android.rdpclient;

import android.util.Log;

import java.io.IOException;

class OutLogOutputStream extends LogOutputStream {
	
	public OutLogOutputStream(final String tag) {
		super(tag);
	}

	@Override
	public void write(int oneByte) throws IOException {
	    if (App.LOGV) mBos.write(oneByte);
	}

	@Override
	public void flush() throws IOException {
        if (App.LOGV) {
            String s = new String(mBos.toByteArray());
            Log.v(mTag, s);
            mBos.reset();
        }
	}

}
