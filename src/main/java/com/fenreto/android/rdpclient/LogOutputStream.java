/*
 * Base for output streams that buffer written bytes in mBos and log them under mTag.
 */
package com.fenreto.android.rdpclient;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public abstract class LogOutputStream extends OutputStream {

	protected final ByteArrayOutputStream mBos = new ByteArrayOutputStream();
	protected String mTag;
	
	public LogOutputStream(String tag){
		mTag = tag;
	}

}
