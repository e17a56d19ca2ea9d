/*
 * Describes a Simple Connect server, known by a server id and name rather than a host. Its row
 * type is 1. The availability flag is kept only in memory: toContentValues never writes it, and
 * neither constructor sets it. launch starts SessionActivity without a gateway. Its compare
 * methods mirror DirectServer's, so these servers sort ahead of direct ones.
 */
package com.fenreto.android.rdpclient;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

public abstract class EzConnectServer extends Server {
	private static final long serialVersionUID = 1413797877716456148L;

	public String mServerId;
	public String mServerName;
	/**
	 * Only setAvailable changes this flag, and it starts false.
	 */
	protected boolean mAvailable;

	public EzConnectServer(String serverId, String serverName) {
		mServerId = serverId;
		mServerName = serverName;
	}

	public EzConnectServer(/* main parameters */
							long rowId, String description, String userName, String password, String domain, int width, int height, boolean fullScreen, int colorDepth,
							/* advanced parameters aka server flags */
							boolean updateScreenWhenMoving, boolean updateScreenWhenDragging, boolean desktopBackground, boolean fontSmoothing, boolean desktopComposition, boolean windowDragging, boolean menuAnimation, boolean visualStyles, boolean cacheBitmaps,
							/* performance parameters */
							int bulkCompressor, int rdpCompressor, int colorConversion,
							/* credssp */
							String serverAuthLevel, String credssp,
							/* keyboard layout */
							int keyboardFnKeys, boolean dynamicKeyboard, boolean keyboardSound, boolean keyboardVibration, String keyboardLayout, String keyboardType, String keyboardSubtype,
							/* locks */
							boolean lockWidth, boolean lockHeight, boolean lockColorDepth,
							String ezConnectServerId, String ezConnectServerName) {
		super(rowId, description, userName, password, domain, width, height, fullScreen, colorDepth,
			  updateScreenWhenMoving, updateScreenWhenDragging, desktopBackground, fontSmoothing, desktopComposition, windowDragging, menuAnimation, visualStyles, cacheBitmaps,
			  bulkCompressor, rdpCompressor, colorConversion, serverAuthLevel, credssp,
			  keyboardFnKeys, dynamicKeyboard, keyboardSound, keyboardVibration, keyboardLayout, keyboardType, keyboardSubtype,
			  lockWidth, lockHeight, lockColorDepth);

		mServerId = ezConnectServerId;
		mServerName = ezConnectServerName;
	}

	/* Instance methods */
	public final void setAvailable(boolean isAvailable) {
		mAvailable = isAvailable;
	}
	public final boolean isAvailable() {
		return mAvailable;
	}

	/* Other instance methods */
	@Override
	public final String getDisplayAddress() {
		String displayAddress;

		if(mDescription.length() == 0) {
			if(mUserName.length() != 0)
				displayAddress = mUserName + "@" + mServerName;
			else
				displayAddress = mServerName;
		} else
			displayAddress = mDescription;

		return displayAddress;
	}

	@Override
	protected ContentValues toContentValues() {
		ContentValues values = super.toContentValues();

		values.put("type", 1);
		values.put("ezConnectServerId", mServerId);
		values.put("ezConnectServerName", mServerName);

		return values;
	}

	protected final String getStatusText() {
		// mRowId != -1 means the server has a stored row. For example, a saved, available server
		// gets both " (Saved)" and " (Available)" appended.
		return "Simple Connect " + ((mRowId != -1 ? " (Saved)" : "")) + (mAvailable ? " (Available)" : "");
	}

	@Override
	public final void launch(final Activity activity, SQLiteDatabase database) {
		Intent connect;

		connect = new Intent(activity, SessionActivity.class);
		// A null gateway is passed, so any gateway configuration is ignored here.
		connect.putExtra("com.fenreto.android.rdpclient.extra.session_parameters", createSessionParameters(null, null != App.getApp(activity).readVerificationPhrase()));
		activity.startActivity(connect);
	}

	/**
	 * Through double dispatch, against a DirectServer this gives -(1) = -1, placing this server
	 * first.
	 */
	@Override public final int compareTo(Server other) { return -other.compareToEzConnect(this); }
	@Override public final int compareToEzConnect(EzConnectServer other) {
		int result;

		// Ties between Simple Connect servers break on description, then server name, then user
		// name.
		if(0 != (result = compareDescription(other))) return result;
		if(0 != (result = mServerName.compareTo(other.mServerName))) return result;

		return mUserName.compareTo(other.mUserName);
	}
	@Override public final int compareToDirect(DirectServer other) { return -1; }
}
