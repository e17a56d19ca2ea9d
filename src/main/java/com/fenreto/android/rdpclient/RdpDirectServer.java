/*
 * Record for an RDP server reached directly by host and port, built on DirectServer with 3389 as
 * its default port. Its stored rows carry protocol type 0, and it builds RDP session parameters
 * that include a gateway. Titles and addresses all come from AppUtils.formatHostPort with that
 * same default.
 */
package com.fenreto.android.rdpclient;

import android.content.ContentValues;

import unnamed.AppUtils;
import unnamed.ServerParameterTabs;

public class RdpDirectServer extends DirectServer {

	private static final long serialVersionUID = -6257459975103852805L;
	
    @Override
    public Object clone() {
    	// Cloning goes through duplicate, so a clone gets id -1 rather than this record's id.
    	return duplicate();
    }       

    public RdpDirectServer(long id, String description, String host, int port, String userName, String password, String domain, int colorDepth,
			int soundOption, boolean connectToConsole, int networkConnectionType, boolean enableCompression, boolean disableCursorShadow,
			boolean disableCursorBlinking, boolean disableFullWindowDrag, boolean disableMenuAnimations,
			boolean disableTheming, boolean disableWallpaper, boolean enableDiskRedirection, boolean enableClipboardRedirection,
			int securityLayerOption, int screenWidth,
			int screenHeight, long gatewayId, boolean useServerCredentialsForGateway, String alternateShell, String workingDir, int inputLocale,
			boolean switchLeftRightMouseButtons, boolean disableFontSmoothing, boolean useRail, String railApplicationName, String railWorkingDir, String railArguments,
			boolean enableMicrophoneRedirection, boolean disableRemoteFx) {
		// The argument between enableMicrophoneRedirection and disableRemoteFx is always false for
		// this subclass, whatever the caller wants.
		super(id, description, host, port, userName, password, domain, colorDepth,
				soundOption, connectToConsole, networkConnectionType, enableCompression, disableCursorShadow,
				disableCursorBlinking, disableFullWindowDrag, disableMenuAnimations,
				disableTheming, disableWallpaper, enableDiskRedirection, enableClipboardRedirection,
				securityLayerOption, screenWidth,
				screenHeight, gatewayId, useServerCredentialsForGateway, alternateShell, workingDir, inputLocale, switchLeftRightMouseButtons, disableFontSmoothing, useRail, railApplicationName, railWorkingDir, railArguments,
				enableMicrophoneRedirection, false, disableRemoteFx);
	}

	public RdpDirectServer() {
		// Only the port is given a value; every other setting keeps the superclass defaults.
		this.mPort = 3389;
	}

	@Override
	public final Server duplicate() {
		// The copy gets id -1, the value used elsewhere for "no server id", with all other
		// settings carried over.
		return new RdpDirectServer(-1, mDescription, mHost, mPort, mUserName, mPassword, mDomain, mColorDepth, mSoundOption, mConnectToConsole, mNetworkConnectionType,
				mEnableCompression, mDisableCursorShadow,
				mDisableCursorBlinking, mDisableFullWindowDrag, mDisableMenuAnimations, mDisableTheming,
				mDisableWallpaper, mEnableDiskRedirection, mEnableClipboardRedirection, mSecurityLayerOption, mScreenWidth, mScreenHeight, mGatewayId,
				mUseServerCredentialsForGateway, mAlternateShell, mWorkingDir, mInputLocale,
				mSwitchLeftRightMouseButtons, mDisableFontSmoothing, mUseRail, mRailApplicationName, mRailWorkingDir, mRailArguments,
				mEnableMicrophoneRedirection, mDisableRemoteFx);
	}
	
	@Override
	public final void describe(ViewHolder viewHolder) {
		String hostPort = AppUtils.formatHostPort(mHost, mPort, 3389);
		String address = describe(hostPort);
		viewHolder.titleView.setText(address);
		// Example: if the description-based title already contains the host and port, the subtitle
		// is just "RDP"; otherwise it is "RDP " followed by the host and port.
		viewHolder.subtitleView.setText("RDP" + (address.contains(hostPort) ? "" : (" " + hostPort)));
	}

	@Override
	protected final ContentValues toContentValues() {
		ContentValues values = super.toContentValues();
		// Put after the superclass values, so any protocolType set there is overwritten with 0.
		values.put("protocolType", 0);
		return values;
	}

	@Override
	public final SessionParameters createSessionParameters(Gateway gateway, boolean useServerCredentialsForGateway) {
		// Unlike the EZ connect server, the gateway and its credential flag are both passed on.
		return new SessionParameters(SessionParameters.ProtocolType.RDP, this, gateway, useServerCredentialsForGateway);
	}

	@Override
	public final String getDisplayAddress() {
		String hostPort = AppUtils.formatHostPort(mHost, mPort, 3389);
		return describe(hostPort);
	}

	@Override
	public final String getAddress() {
		return AppUtils.formatHostPort(mHost, mPort, 3389);
	}
	
	@Override
	public final int getDefaultPort() {
		// Same 3389 used by the no-argument constructor and by the host/port formatting.
		return 3389;
	}

	@Override
	public final ServerParameterTabs createBinder() {
		return new ServerParameterTabs(this);
	}

}
