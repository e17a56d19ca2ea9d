package com.fenreto.android.rdpclient;

import android.content.Context;

import com.fenreto.android.rdpclient.api.RdpParameters;
import com.fenreto.rdplib.NetworkAddress;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.keyboard.KeyboardMapper;
import com.fenreto.rdplib.remoteassistance.RemoteAssistanceParameters;
import com.fenreto.rdplib.x224.RdpNegotiationRequest;

import java.io.Serializable;

import unnamed.AppUtils;
import unnamed.HostPortParser;

/**
 * Everything SessionActivity needs to open one session, handed to it as the intent extra
 * "com.fenreto.android.rdpclient.extra.session_parameters". Built from a stored server, from the
 * intent API's RdpParameters, or by RemoteAssistanceActivity.
 */
public class SessionParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum ProtocolType { RDP, VNC }

	public ProtocolType mProtocolType = ProtocolType.RDP;
	public NetworkAddress[] mAddresses;
	public String mUserName = "";
	public String mPassword = "";
	public String mDomain = "";
	/** mPassword and mTsgPassword are encrypted with the master key. */
	public boolean mPassordIsEncrypted;
	public String mAlternateShell = "";
	public String mWorkingDir = "";
	public boolean mUseRail;
	public String mRailApplicationName = "";
	public String mRailWorkingDir = "";
	public String mRailArguments = "";
	public int mPreferredBitsPerPixel = 16;
	public int mScreenWidth;
	public int mScreenHeight;
	public boolean mPlayAudioOnClient;
	public boolean mPlayAudioInRemoteConsole;
	public boolean mConnectToConsole;
	public boolean mEnableCompression;
	public boolean mDisableCursorShadow;
	public boolean mDisableCursorBlinking;
	public boolean mDisableFullWindowDrag;
	public boolean mDisableMenuAnimations;
	public boolean mDisableTheming;
	public boolean mDisableWallpaper;
	public boolean mDisableFontSmoothing;
	public boolean mEnableDiskRedirection;
	public boolean mEnableClipboardRedirection;
	public boolean mEnableMicrophoneRedirection;
	public boolean mDisableRemoteFx;
	public boolean mDisableDesktopSharing;
	public boolean mSwitchLeftRightMouseButtons;
	public int mSupportedSecurityProtocols = RdpNegotiationRequest.PROTOCOL_SSL_FLAG | RdpNegotiationRequest.PROTOCOL_HYBRID_FLAG;
	public int mNetworkConnectionType = 2;
	public KeyboardMapper mKeyboardMapper;
	public RemoteAssistanceParameters mRemoteAssistanceParameters;
	/** Connection timeout in milliseconds. */
	public int mConnectionTimeout = 30 * 1000;
	public boolean mUseTsg;
	public String mTsgAddress = "";
	public String mTsgUserName = "";
	public String mTsgDomain = "";
	public String mTsgPassword = "";
	public boolean mUseP2p;
	public String mP2pServerId = "";

	public SessionParameters() {
	}

	/**
	 * From the intent API. An address that does not parse throws RdplibException with the
	 * editor's validation message.
	 */
	public SessionParameters(Context context, RdpParameters rdpParameters) throws RdplibException {
		String[] hosts = new String[1];
		int[] ports = new int[1];
		AppUtils.validateErrorCode(context, HostPortParser.parseHostPort(rdpParameters.mAddress == null ? "" : rdpParameters.mAddress, hosts, ports));
		mProtocolType = ProtocolType.RDP;
		mAddresses = new NetworkAddress[] { new NetworkAddress(hosts[0], ports[0] != -1 ? ports[0] : 3389) };
		mUserName = nonNull(rdpParameters.mUserName);
		mPassword = nonNull(rdpParameters.mPassword);
		mDomain = nonNull(rdpParameters.mDomain);
		mScreenWidth = rdpParameters.mScreenWidth;
		mScreenHeight = rdpParameters.mScreenHeight;
		mPreferredBitsPerPixel = rdpParameters.mColorDepth;
		mKeyboardMapper = KeyboardMapper.forLayoutId(rdpParameters.mKeyboardLayout);
		mConnectToConsole = rdpParameters.mConnectToConsole;
		mAlternateShell = nonNull(rdpParameters.mAlternateShell);
		mWorkingDir = nonNull(rdpParameters.mWorkingDir);
		mEnableCompression = true;
		mEnableClipboardRedirection = true;
		mPlayAudioOnClient = true;
	}

	/**
	 * From a stored server reached by address; a gateway, when given, carries the RD Gateway
	 * settings.
	 */
	public SessionParameters(ProtocolType protocolType, DirectServer server, Gateway gateway, boolean passwordIsEncrypted) {
		this(protocolType, server, passwordIsEncrypted);
		mAddresses = new NetworkAddress[] { new NetworkAddress(server.mHost, server.mPort) };
		if (gateway != null) {
			mUseTsg = true;
			mTsgAddress = gateway.mAddress;
			mTsgUserName = gateway.mUserName;
			mTsgDomain = gateway.mDomain;
			mTsgPassword = gateway.mPassword;
		}
	}

	/**
	 * From a stored EzConnect server: the connection goes over P2P to the server's id.
	 */
	public SessionParameters(ProtocolType protocolType, EzConnectServer server, boolean passwordIsEncrypted) {
		this(protocolType, (Server) server, passwordIsEncrypted);
		mUseP2p = true;
		mP2pServerId = server.mServerId;
	}

	private SessionParameters(ProtocolType protocolType, Server server, boolean passwordIsEncrypted) {
		mProtocolType = protocolType;
		mPassordIsEncrypted = passwordIsEncrypted;
		mUserName = server.mUserName;
		mPassword = server.mPassword;
		mDomain = server.mDomain;
		mAlternateShell = server.mAlternateShell;
		mWorkingDir = server.mWorkingDir;
		mUseRail = server.mUseRail;
		mRailApplicationName = server.mRailApplicationName;
		mRailWorkingDir = server.mRailWorkingDir;
		mRailArguments = server.mRailArguments;
		// editor codes 100/200/300/400 are 8/16/24/32 bits per pixel
		switch (server.mColorDepth) {
		case 100: mPreferredBitsPerPixel = 8; break;
		case 300: mPreferredBitsPerPixel = 24; break;
		case 400: mPreferredBitsPerPixel = 32; break;
		default: mPreferredBitsPerPixel = 16; break;
		}
		mScreenWidth = server.mScreenWidth;
		mScreenHeight = server.mScreenHeight;
		// sound option 0 plays nowhere, 1 on the remote computer, 2 on this device
		mPlayAudioInRemoteConsole = server.mSoundOption == 1;
		mPlayAudioOnClient = server.mSoundOption == 2;
		mConnectToConsole = server.mConnectToConsole;
		mEnableCompression = server.mEnableCompression;
		mDisableCursorShadow = server.mDisableCursorShadow;
		mDisableCursorBlinking = server.mDisableCursorBlinking;
		mDisableFullWindowDrag = server.mDisableFullWindowDrag;
		mDisableMenuAnimations = server.mDisableMenuAnimations;
		mDisableTheming = server.mDisableTheming;
		mDisableWallpaper = server.mDisableWallpaper;
		mDisableFontSmoothing = server.mDisableFontSmoothing;
		mEnableDiskRedirection = server.mEnableDiskRedirection;
		mEnableClipboardRedirection = server.mEnableClipboardRedirection;
		mEnableMicrophoneRedirection = server.mEnableMicrophoneRedirection;
		mDisableRemoteFx = server.mDisableRemoteFx;
		mDisableDesktopSharing = server.mDisableDesktopSharing;
		mSwitchLeftRightMouseButtons = server.mSwitchLeftRightMouseButtons;
		// security option 0 is SSL with NLA, 1 standard RDP security, 2 SSL
		switch (server.mSecurityLayerOption) {
		case 1: mSupportedSecurityProtocols = RdpNegotiationRequest.PROTOCOL_RDP_FLAG; break;
		case 2: mSupportedSecurityProtocols = RdpNegotiationRequest.PROTOCOL_SSL_FLAG; break;
		default: mSupportedSecurityProtocols = RdpNegotiationRequest.PROTOCOL_SSL_FLAG | RdpNegotiationRequest.PROTOCOL_HYBRID_FLAG; break;
		}
		mNetworkConnectionType = server.mNetworkConnectionType;
		mKeyboardMapper = KeyboardMapper.forLayoutId(server.mInputLocale);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
