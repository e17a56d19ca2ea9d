package com.fenreto.android.rdpclient;

import android.content.ContentValues;

import unnamed.AppUtils;
import unnamed.ServerParameterTabs;

/**
 * Directly addressed server entry that connects over VNC. Its default port is 5900.
 */
public class VncDirectServer extends DirectServer {
        @Override
        public final ServerParameterTabs createBinder() {
                return new ServerParameterTabs(this);
        }

        /**
         * Fixed so that serialized instances stay readable; changing it breaks deserialization of
         * stored entries.
         */
        private static final long serialVersionUID = -995368083733253366L;
        
        /**
         * Creates new instance.
         * 
         * @param id server id
         * @param description server description
         * @param serverName server address
         * @param port server port number
         * @param userName user name
         * @param password user password
         * @param domain user domain
         * @param colorDepth color depth
         * @param soundOption sound option
         * @param connectToConsole true to connect to console session (Windows Server only)
         * @param enableCompression true to enable compression
         * @param disableCursorShadow true to disable cursor shadow 
         * @param disableCursorBlinking true to desiable cursor blinking
         * @param disableFullWindowDrag true to disable full windews drag
         * @param disableMenuAnimations true to disable menu animations
         * @param disableTheming true to disable theming
         * @param disableWallpaper true to disable wallpaper
         * @param enableDiskRedirection true to enable disk redirection
         * @param enableClipboardRedirection true to enable clipboard redirection
         * @param securityLayerOption security layer option
         * @param screenWidth screen width
         * @param screenHeight screen height
         * @param gatewayId gateway id
         * @param useServerCredentialsForGateway true to use the server credentials for the gateway
         * @param alternateShell alternate shell
         * @param workingDir working directory
         * @param inputLocale input locale
         * @param switchLeftRightMouseButtons true to switch left and right mouse button
         * @param disableFontSmoothing true to disable font smoothing
         * @param useRail true to use RemoteApp
         * @param railApplicationName RemoteApp application name
         * @param railWorkingDir working directory for RemoteApp
         * @param railArguments arguments for RemoteApp
         * @param enableMicrophoneRedirection true to enable microphone redirection
         * @param disableDesktopSharing true to disable desktop sharing
         */
        public VncDirectServer(
                final long id,
                final String description,
                final String serverName,
                final int port,
                final String userName,
                final String password,
                final String domain,
                final int colorDepth,
                final int soundOption,
                final boolean connectToConsole,
                final boolean enableCompression,
                final boolean disableCursorShadow,
                final boolean disableCursorBlinking,
                final boolean disableFullWindowDrag,
                final boolean disableMenuAnimations,
                final boolean disableTheming,
                final boolean disableWallpaper,
                final boolean enableDiskRedirection,
                final boolean enableClipboardRedirection,
                final int securityLayerOption,
                final int screenWidth, 
                final int screenHeight,
                final long gatewayId,
                final boolean useServerCredentialsForGateway,
                final String alternateShell,
                final String workingDir,
                final int inputLocale,
                final boolean switchLeftRightMouseButtons,
                final boolean disableFontSmoothing,
                final boolean useRail,
                final String railApplicationName,
                final String railWorkingDir,
                final String railArguments,
                final boolean enableMicrophoneRedirection,
                final boolean disableDesktopSharing) {
                // The literal 2 after connectToConsole and the trailing false are always supplied
                // here, so callers of this constructor cannot choose them.
                super(
                        id,
                        description,
                        serverName,
                        port,
                        userName,
                        password,
                        domain,
                        colorDepth,
                        soundOption,
                        connectToConsole,
                        2,
                        enableCompression,
                        disableCursorShadow,
                        disableCursorBlinking,
                        disableFullWindowDrag,
                        disableMenuAnimations,
                        disableTheming,
                        disableWallpaper,
                        enableDiskRedirection,
                        enableClipboardRedirection,
                        securityLayerOption,
                        screenWidth,
                        screenHeight,
                        gatewayId,
                        useServerCredentialsForGateway,
                        alternateShell,
                        workingDir,
                        inputLocale,
                        switchLeftRightMouseButtons,
                        disableFontSmoothing,
                        useRail,
                        railApplicationName,
                        railWorkingDir,
                        railArguments,
                        enableMicrophoneRedirection,
                        disableDesktopSharing,
                        false);
        }
        
        /**
         * Creates new instance with default parameters.
         */
        public VncDirectServer() {
                super();
                // The no-argument constructor replaces whatever port the superclass set with the
                // VNC default.
                mPort = getDefaultPort();
        }

	@Override
	public final Server duplicate() {
		// Passes id -1 rather than this entry's id, so the copy never carries the id of the
		// original. The fixed arguments are re-supplied by the constructor.
		return new VncDirectServer(-1, mDescription, mHost, mPort, mUserName,
			mPassword, mDomain, mColorDepth, mSoundOption,
			mConnectToConsole, mEnableCompression, mDisableCursorShadow,
			mDisableCursorBlinking, mDisableFullWindowDrag,
			mDisableMenuAnimations, mDisableTheming, mDisableWallpaper,
			mEnableDiskRedirection, mEnableClipboardRedirection,
			mSecurityLayerOption, mScreenWidth, mScreenHeight, mGatewayId,
			mUseServerCredentialsForGateway, mAlternateShell, mWorkingDir,
			mInputLocale, mSwitchLeftRightMouseButtons, mDisableFontSmoothing,
			mUseRail, mRailApplicationName, mRailWorkingDir, mRailArguments,
			mEnableMicrophoneRedirection, mDisableDesktopSharing);
	}
        
        @Override
        public Object clone() {
        	// Delegates to copy instead of super.clone, so a clone also gets id -1.
        	return duplicate();
        }
        
        @Override
        public final void describe(final Server.ViewHolder viewHolder) {
                int tmpPort = getDefaultPort();
                // The same host, port and default port triple is formatted in getDisplayAddress
                // and getAddress, which keeps the three outputs consistent.
                String address = AppUtils.formatHostPort(mHost, mPort, tmpPort);
                String displayName = describe(address);
                viewHolder.titleView.setText(displayName);
                StringBuilder sb = new StringBuilder();
                sb.append("VNC");
                // Adds the address only when the display name does not already show it, so it
                // never appears twice. If the display name already contains the address, the
                // second line is just "VNC".
                if (!displayName.contains(address)) {
                        sb.append(" ").append(address);
                }
                viewHolder.subtitleView.setText(sb.toString());
        }
        
        /**
         * @return the default port for the protocol.
         */
        @Override
        public final int getDefaultPort() {
                // 5900 is the standard port for VNC.
                return 5900;
        }

        @Override
        protected final ContentValues toContentValues() {
                final ContentValues values = super.toContentValues();
                // Put after the superclass values, so it replaces any protocolType the superclass
                // wrote. VncSimpleConnectServer stores the same value.
                values.put("protocolType", 1);
                return values;
        }

        @Override
        public final SessionParameters createSessionParameters(final Gateway gateway, final boolean useOnlyMsRdpClientProperties) {
                // The gateway is passed through unchanged.
                return new SessionParameters(
                        SessionParameters.ProtocolType.VNC,
                        this,
                        gateway,
                        useOnlyMsRdpClientProperties);
        }
        
        @Override
        public final String getDisplayAddress() {
                int tmpPort = getDefaultPort();
                return describe(AppUtils.formatHostPort(mHost, mPort, tmpPort));
        }

        @Override
        public final String getAddress() {
                int port = getDefaultPort();
                return AppUtils.formatHostPort(mHost, mPort, port);
        }
}
