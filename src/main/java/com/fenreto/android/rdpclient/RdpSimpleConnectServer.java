/*
 * Record for an RDP server reached through EZ connect, identified by a server id and name instead
 * of host and port. Its settings are forwarded to EzConnectServer, and its rows are tagged with
 * protocol type 0 like RdpDirectServer. A list row shows the display address with an "RDP" status
 * subtitle, and session parameters are built without a gateway.
 */
package com.fenreto.android.rdpclient;

import android.content.ContentValues;
import android.view.View;

import unnamed.ServerParameterTabs;

public class RdpSimpleConnectServer extends EzConnectServer {

	private static final long serialVersionUID = -8640693913463684092L;
	
	@Override
    public Object clone() {
    	// Cloning goes through duplicate, so a clone gets id -1 and keeps the availability flag.
    	return duplicate();
    }       

    public RdpSimpleConnectServer(long id, String description, String userName, String password,
                                  String domain, int colorDepth,
                                  int soundOption, boolean connectToConsole, int networkConnectionType, boolean enableCompression, boolean disableCursorShadow,
                                  boolean disableCursorBlinking, boolean disableFullWindowDrag, boolean disableMenuAnimations,
                                  boolean disableTheming, boolean disableWallpaper, boolean enableDiskRedirection, boolean enableClipboardRedirection,
                                  int securityLayerOption, int screenWidth,
                                  int screenHeight, String alternateShell, String workingDir, int inputLocale,
                                  boolean switchLeftRightMouseButtons, boolean disableFontSmoothing, boolean useRail, String railApplicationName, String railWorkingDir, String railArguments,
                                  boolean enableMicrophoneRedirection, boolean disableRemoteFx, String serverId, String serverName) {
		// The argument between enableMicrophoneRedirection and disableRemoteFx is always false
		// here, as in RdpDirectServer.
		super(id, description, userName, password, domain, colorDepth, soundOption, connectToConsole, networkConnectionType,
				enableCompression, disableCursorShadow, disableCursorBlinking, disableFullWindowDrag,
				disableMenuAnimations, disableTheming, disableWallpaper, enableDiskRedirection, enableClipboardRedirection,
				securityLayerOption, screenWidth, screenHeight, alternateShell, workingDir, inputLocale,
				switchLeftRightMouseButtons, disableFontSmoothing, useRail, railApplicationName, railWorkingDir, railArguments,
				enableMicrophoneRedirection, false, disableRemoteFx, serverId, serverName);
	}
	
	/**
	 * Only the EZ connect identity is set; other settings come from EzConnectServer's two-argument
	 * constructor.
	 */
	public RdpSimpleConnectServer(String serverId, String serverName) {
		super(serverId, serverName);
	}

	@Override
	public final Server duplicate() {
		RdpSimpleConnectServer s = new RdpSimpleConnectServer(-1, mDescription, mUserName, mPassword, mDomain, mColorDepth, mSoundOption, mConnectToConsole, mNetworkConnectionType,
				mEnableCompression, mDisableCursorShadow, mDisableCursorBlinking, mDisableFullWindowDrag, mDisableMenuAnimations, mDisableTheming,
				mDisableWallpaper, mEnableDiskRedirection, mEnableClipboardRedirection, mSecurityLayerOption, mScreenWidth, mScreenHeight,
				mAlternateShell, mWorkingDir, mInputLocale, mSwitchLeftRightMouseButtons, mDisableFontSmoothing, mUseRail, mRailApplicationName, mRailWorkingDir, mRailArguments,
				mEnableMicrophoneRedirection, mDisableRemoteFx, mServerId, mServerName);
		// Availability is not a constructor argument, so it is copied separately; without this
		// line the copy would not carry the source's availability.
		s.setAvailable(mAvailable); 
		return s;
	}

	@Override
	protected final ContentValues toContentValues() {
		ContentValues values = super.toContentValues();
		// Put after the superclass values, so protocolType is 0 whatever EzConnectServer stored.
		values.put("protocolType", 0);
		return values;
	}
	
	@Override
	public final void describe(ViewHolder viewHolder) {
		viewHolder.titleView.setText(getDisplayAddress());
		viewHolder.subtitleView.setText("RDP " + getStatusText());
		// Visibility is set explicitly, so the subtitle shows whatever state this holder's view
		// was left in.
		viewHolder.subtitleView.setVisibility(View.VISIBLE);
	}

	@Override
	public final SessionParameters createSessionParameters(Gateway gateway, boolean useServerCredentialsForGateway) {
		// The gateway argument is not used; only the credential flag reaches SessionParameters.
		return new SessionParameters(SessionParameters.ProtocolType.RDP, this, useServerCredentialsForGateway);
	}
	
	@Override
	public final ServerParameterTabs createBinder() {
		return new ServerParameterTabs(this);
	}

}
