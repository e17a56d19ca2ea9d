package com.fenreto.android.rdpclient.api;

import java.io.Serializable;

/**
 * What another app hands over to start an RDP session: put an instance as the Serializable extra
 * "com.fenreto.android.rdpclient.api.rdp-parameters" of an intent for MainActivity. The calling
 * app must carry this same class.
 */
public class RdpParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Host name or address, optionally followed by ":port" (3389 when left out). */
	public String mAddress = "";
	public String mUserName = "";
	public String mPassword = "";
	public String mDomain = "";
	/** Remote desktop size; 0 x 0 fits the device screen. */
	public int mScreenWidth;
	public int mScreenHeight;
	/** Bits per pixel: 8, 16, 24 or 32. */
	public int mColorDepth = 16;
	/** Windows keyboard layout id, e.g. 1033 for US English. */
	public int mKeyboardLayout = 1033;
	public boolean mConnectToConsole;
	public String mAlternateShell = "";
	public String mWorkingDir = "";
}
