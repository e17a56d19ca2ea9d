package com.fenreto.android.rdpclient;

import android.content.ContentValues;
import android.view.View;

import unnamed.ServerParameterTabs;

/**
 * VNC variant of a server reached through EzConnectServer by serverId and serverName instead of a
 * host and port.
 */
public class VncSimpleConnectServer extends EzConnectServer {
        @Override
        public final ServerParameterTabs createBinder() {
                return new ServerParameterTabs(this);
        }

	@Override
	public final Server duplicate() {
		// Uses id -1 so the copy does not share the original's id. serverId and serverName are
		// carried over.
		VncSimpleConnectServer server = new VncSimpleConnectServer(-1,
			mDescription, mUserName, mPassword, mDomain, mColorDepth,
			mSoundOption, mConnectToConsole, mEnableCompression,
			mDisableCursorShadow, mDisableCursorBlinking,
			mDisableFullWindowDrag, mDisableMenuAnimations,
			mDisableTheming, mDisableWallpaper, mEnableDiskRedirection,
			mEnableClipboardRedirection, mSecurityLayerOption, mScreenWidth,
			mScreenHeight, mAlternateShell, mWorkingDir, mInputLocale,
			mSwitchLeftRightMouseButtons, mDisableFontSmoothing,
			mUseRail, mRailApplicationName, mRailWorkingDir,
			mRailArguments, mEnableMicrophoneRedirection,
			mDisableDesktopSharing, mServerId, mServerName);
		// Availability is not a constructor argument, so it is copied separately. Without this
		// call the copy would keep the default availability.
		server.setAvailable(mAvailable);
		return server;
	}
        
        @Override
        public Object clone() {
        	// Delegates to copy, so a clone also gets id -1 and keeps the availability.
        	return duplicate();
        }
        
        /**
         * Creates new empty instance.
         * 
         * @param serverId server id
         * @param serverName server name or address
         */
        public VncSimpleConnectServer(final String serverId, final String serverName) {
                // Only serverId and serverName are given here; every other setting comes from the
                // superclass.
                super(serverId, serverName);
        }
        
        /**
         * Creates new instance.
         * 
         * @param id server id
         * @param description server description
         * @param userName user name
         * @param password user password
         * @param domain user domain
         * @param colorDepth color depth
         * @param soundOption sound option
         * @param connectToConsole true to connect to console session (Windows Server only)
         * @param enableCompression true to enable compression
         * @param disableCursorShadow true to disable cursor shadow 
         * @param disableCursorBlinking true to disable cursor blinking
         * @param disableFullWindowDrag true to disable full windows drag
         * @param disableMenuAnimations true to disable menu animations
         * @param disableTheming true to disable theming
         * @param disableWallpaper true to disable wallpaper
         * @param enableDiskRedirection true to enable disk redirection
         * @param enableClipboardRedirection true to enable clipboard redirection
         * @param securityLayerOption security layer option
         * @param screenWidth screen width
         * @param screenHeight screen height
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
         * @param serverId server id
         * @param serverName server name
         */
        public VncSimpleConnectServer(
                final long id,
                final String description,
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
                final boolean disableDesktopSharing,
                final String serverId,
                final String serverName) {
                // Same fixed literal 2 and trailing false as VncDirectServer passes to its
                // superclass.
                super(
                        id,
                        description,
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
                        false,
                        serverId,
                        serverName);
        }

        @Override
        protected final ContentValues toContentValues() {
                final ContentValues values = super.toContentValues();
                // Same protocolType value as VncDirectServer, written after the superclass values.
                values.put("protocolType", 1);
                return values;
        }

        @Override
        public final void describe(final Server.ViewHolder viewHolder) {
                // The address goes on the first line and "VNC " plus the display name on the
                // second.
                viewHolder.titleView.setText(getDisplayAddress());
                StringBuilder sb = new StringBuilder();
                sb.append("VNC ").append(getStatusText());
                viewHolder.subtitleView.setText(sb.toString());
                // Set to VISIBLE explicitly, unlike VncDirectServer.bindView, which leaves the
                // visibility unchanged.
                viewHolder.subtitleView.setVisibility(View.VISIBLE);
        }

        @Override
        public final SessionParameters createSessionParameters(final Gateway gateway, final boolean useOnlyMsRdpClientProperties) {
                // The three-argument SessionParameters constructor is used, so the gateway
                // argument is not passed on.
                return new SessionParameters(
                        SessionParameters.ProtocolType.VNC,
                        this,
                        useOnlyMsRdpClientProperties);
        }
}
