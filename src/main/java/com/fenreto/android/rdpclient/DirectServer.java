/*
 * Describes a server reached directly by host and port, optionally through a stored gateway. It
 * adds its own columns to the database row, builds a display label, and starts SessionActivity
 * with the session parameters. Its compare methods use double dispatch with EzConnectServer, so
 * Simple Connect servers sort before direct ones.
 */
package com.fenreto.android.rdpclient;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

public abstract class DirectServer extends Server {
	private static final long	serialVersionUID	= -6533512747975505853L;

	public    String      mHost	= "";
	/**
	 * Refers to a row in the "gateways" table. launch gets null from Gateway.load when no row has
	 * this id, for example the default 0.
	 */
	public    long		  mGatewayId = 0;
	public    int         mPort;
	public    boolean     mUseServerCredentialsForGateway = true;

	public DirectServer() {}

	public DirectServer(/* main parameters */
						long rowId, String description, String host, int port, String userName, String password, String domain, int width, int height, boolean fullScreen, int colorDepth,
						/* advanced parameters aka server flags */
						boolean updateScreenWhenMoving, boolean updateScreenWhenDragging, boolean desktopBackground, boolean fontSmoothing, boolean desktopComposition, boolean windowDragging, boolean menuAnimation, boolean visualStyles, boolean cacheBitmaps,
						/* performance parameters */
						int bulkCompressor, int rdpCompressor, int colorConversion, long gatewayId, boolean useServerCredentialsForGateway,
						/* credssp */
						String serverAuthLevel, String credssp,
						/* keyboard layout */
						int keyboardFnKeys, boolean dynamicKeyboard, boolean keyboardSound, boolean keyboardVibration, String keyboardLayout, String keyboardType, String keyboardSubtype,
						/* locks */
						boolean lockWidth, boolean lockHeight, boolean lockColorDepth) {
		super(rowId, description, userName, password, domain, width, height, fullScreen, colorDepth,
			  updateScreenWhenMoving, updateScreenWhenDragging, desktopBackground, fontSmoothing, desktopComposition, windowDragging, menuAnimation, visualStyles, cacheBitmaps,
			  bulkCompressor, rdpCompressor, colorConversion, serverAuthLevel, credssp,
			  keyboardFnKeys, dynamicKeyboard, keyboardSound, keyboardVibration, keyboardLayout, keyboardType, keyboardSubtype,
			  lockWidth, lockHeight, lockColorDepth);

		mHost = host;
		mPort = port;
		mGatewayId = gatewayId;
		mUseServerCredentialsForGateway = useServerCredentialsForGateway;
	}

	/* Other instance methods */
	public final String describe(String defaultDescription) {
		String description;

		if(mDescription.length() == 0) {
			if(mUserName.length() != 0)
				description = mUserName + "@" + defaultDescription;
			else
				description = defaultDescription;
		} else
			description = this.mDescription;

		return description;
	}

	@Override
	protected ContentValues toContentValues() {
		ContentValues values = super.toContentValues();

		// Type 0 marks a direct server, and EzConnectServer writes 1. The boolean is stored as 1
		// or 0.
		values.put("type", 0);
		values.put("host", mHost);
		values.put("port", mPort);
		values.put("gateway_id", mGatewayId);
		values.put("useServerCredentialsForGateway", mUseServerCredentialsForGateway ? 1 : 0);

		return values;
	}

	/* Methods overrided from Server */
	@Override
	public final void launch(final Activity activity, SQLiteDatabase database) {
		Intent connect;
		Gateway gw = Gateway.load(database, mGatewayId);

		// The server's credentials overwrite only the loaded Gateway object used for this launch.
		// Nothing is saved back to the gateways table.
		if(null != gw && mUseServerCredentialsForGateway) {
			gw.mDomain = mDomain;
			gw.mUserName = mUserName;
			gw.mPassword = mPassword;
		}

		connect = new Intent(activity, SessionActivity.class);
		// The second argument is true when the App has a verification phrase stored.
		connect.putExtra("com.fenreto.android.rdpclient.extra.session_parameters", createSessionParameters(gw, null != App.getApp(activity).readVerificationPhrase()));
		activity.startActivity(connect);
	}

	/**
	 * The call dispatches to the other object's compareToDirect and negates the result. Against an
	 * EzConnectServer that gives -(-1) = 1, so direct servers sort after Simple Connect ones.
	 */
	@Override public final int compareTo(Server other) { return -other.compareToDirect(this); }
	@Override public final int compareToEzConnect(EzConnectServer other) { return 1; }
	@Override public final int compareToDirect(DirectServer other) {
		int result;

		// Direct servers order by description, then host, then user name, and stop at the first
		// difference.
		if(0 != (result = compareDescription(other))) return result;
		if(0 != (result = mHost.compareTo(other.mHost))) return result;

		return mUserName.compareTo(other.mUserName);
	}

	public abstract String getAddress();

	public abstract int getDefaultPort();
}
