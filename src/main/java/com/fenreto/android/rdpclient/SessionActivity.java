/*
 * Runs one remote desktop session, over RDP or VNC, inside an activity. onCreate reads preferences
 * and the serialized session parameters, decrypts stored passwords when a master key exists, and
 * builds the protocol engine with its transport, renderer and keyboard handler. It then wraps the
 * engine in a session view driven by one shared touch detector. The SessionCallbacks overrides
 * show progress, certificate, credential, logon-failure and error dialogs, and most of them first
 * dismiss the shared progressDialog. Lifecycle methods keep the clipboard in step and stop the
 * connection after backgrounding, while static accessors taking an instance let helper listener
 * classes read and change the private state.
 */
package com.fenreto.android.rdpclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenreto.rdplib.CertificateManager;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ServerAutoReconnectPacket;
import com.fenreto.rdplib.bitmap.NativeLegacyBitmapDecoder;
import com.fenreto.rdplib.bitmap.NativeRdp6BitmapDecoder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.SecretKey;

import org.conscrypt.OpenSSLProvider;

import unnamed.ClipboardAccess;
import unnamed.StartStopListener;
import unnamed.BitmapRenderer;
import unnamed.BitmapSurfaceRenderer;
import unnamed.SurfaceTarget;
import unnamed.ZeroPadding;
import unnamed.ChannelDef;
import unnamed.ChannelFactory;
import unnamed.BitmapDecoderDispatcher;
import unnamed.RleBitmapDecoder;
import unnamed.FixedStringWriter;
import unnamed.FinishOnCancelListener2;
import unnamed.InputHelper;
import unnamed.SessionCancelListener;
import unnamed.FinishOnClickListener;
import unnamed.RdpClientEngine;
import unnamed.SessionCancelListener2;
import unnamed.FinishOnClickListener3;
import unnamed.CertificateConfirmListener;
import unnamed.BcDecoderFactory;
import unnamed.RemoteFxDecoderFactory;
import unnamed.ClipboardChannel;
import unnamed.HardKeyboardListener;
import unnamed.ClassLoaderHelper;
import unnamed.GatewayConnectionFactory;
import unnamed.SessionTapListener;
import unnamed.CertificateDialogClickListener;
import unnamed.RdpKeyboardHandler;
import unnamed.DefaultTouchHandler;
import unnamed.ActivityStateSaver;
import unnamed.FormatListPduHandler;
import unnamed.SessionTouchListener;
import unnamed.AndroidAudioDevice;
import unnamed.FinishOnClickListener4;
import unnamed.ConnectDialogClickListener;
import unnamed.CompressionDecoder;
import unnamed.ErrorDialogRunnable;
import unnamed.TpktLayer;
import unnamed.LayerLimits;
import unnamed.LogonFailedCancelListener;
import unnamed.TouchDetector;
import unnamed.TsgLogonFailedListener;
import unnamed.LogonFailedListener;
import unnamed.DisconnectOnClickListener;
import unnamed.CloseSessionOnClickListener;
import unnamed.TouchGestureState;
import unnamed.DatabaseCertificateManager;
import unnamed.StatFsVolumeStatsFactory;
import unnamed.RdpSessionControl;
import unnamed.ClipboardSync;
import unnamed.CancelListener;
import unnamed.FinishSessionListener;
import unnamed.VncPasswordConnectClickListener;
import unnamed.InputChannelFactory;
import unnamed.LicenseStore;
import unnamed.KeyNavigationHandler;
import unnamed.TransportFactory;
import unnamed.ChannelHandler;
import unnamed.ConnectionStopper;
import unnamed.SessionTextListener;
import unnamed.DeviceIoDispatcher;
import unnamed.SessionEngineFactory;
import unnamed.RdpClientEngine2;
import unnamed.ActionBarController;
import unnamed.ConnectionFactory;
import unnamed.RdpSessionListener;
import unnamed.ChatSendClickListener;
import unnamed.SystemUiController;
import unnamed.SoftKeyboardManager;
import unnamed.SessionCancelListener3;
import unnamed.AppUtils;
import unnamed.VncKeyHandler;
import unnamed.ReminderDialogFragment;
import unnamed.SessionFinishClickListener;
import unnamed.SessionCancelListener4;
import unnamed.SessionExitListener;
import unnamed.ConnectClickListener2;
import unnamed.CancelFinishListener;
import unnamed.ProtocolInfo;
import unnamed.ActionBarController2;
import unnamed.SessionCallbacks;

import vnc.VncClientEngine;

public class SessionActivity extends Activity implements SessionCallbacks
{
	/**
	 * Bundle key under which onSaveInstanceState stores sessionParameters and onCreate reads them
	 * back when the activity is recreated.
	 */
	private static final String STATE_SESSION_PARAMETERS_KEY = "com.fenreto.android.rdpclient.session_parameters";
	/**
	 * Bundle key for the RDP auto-reconnect packet. onSaveInstanceState writes it only when the
	 * engine holds one, so on restore the value may be null.
	 */
	private static final String SAVED_SESSION_STATE_PACKET_KEY = "com.fenreto.android.rdpclient.sarp";

	// ****************************************************************************************************
	// Remote Assistance

	private ClipboardSync clipboardSync;

	/**
	 * The chat widgets are assigned only by initRemoteAssistanceChat, so they stay null in
	 * sessions without remote assistance parameters.
	 */
	private EditText chatInput;
	private Button sendButton;
	private ArrayAdapter<String> chatAdapter;
	private ListView chatListView;
	private View chatWindow;

	/**
	 * Binds the chat list to its adapter and hooks up the send button. onCreate calls it only for
	 * remote assistance sessions, and only after setContentView, so the findViewById lookups
	 * resolve against the inflated session layout.
	 */
	private void initRemoteAssistanceChat()
	{
		// Each chat line is a plain string shown with the ra_chat_message layout. sendChatMessage
		// adds local lines to this adapter and appendRemoteChatMessage adds remote ones.
		chatAdapter = new ArrayAdapter<String>( this, R.layout.ra_chat_message );
		chatListView = (ListView)findViewById( R.id.chat_messages_list_view );
		chatListView.setAdapter( chatAdapter );
		chatInput = (EditText)findViewById( R.id.edit_text_out );
		sendButton = (Button)findViewById( R.id.button_send );
		sendButton.setOnClickListener( new ChatSendClickListener( this ) );
	}

	// ****************************************************************************************************

	private ClipboardAccess clipboardRedirect;

	/**
	 * Keyboard handler for the active protocol: an RdpKeyboardHandler for RDP or a VncKeyHandler
	 * for VNC. The same object is handed to the soft keyboard manager and to the session view.
	 */
	private RdpSessionControl inputHandler;
	/**
	 * Soft keyboard overlay. toggleSoftKeyboard tests its keyboardView visibility, and
	 * onConfigurationChanged rebuilds its views.
	 */
	public SoftKeyboardManager overlay;

	/**
	 * Comes from the saved state or from the launching intent. The menu, dialogs and accessors
	 * read it, and onCreate dereferences it without a check, so a missing extra ends in the
	 * generic error dialog.
	 */
	private SessionParameters sessionParameters;

	/**
	 * A SystemUiController on KitKat and later, otherwise a FixedStringWriter. Its
	 * disableFullscreen and enableFullscreen calls bracket every showing and hiding of the chat
	 * window.
	 */
	private InputHelper actionBarController;
	StartStopListener gestureHelper;

	/**
	 * Shared progress dialog. Each path that shows another dialog first dismisses a showing one
	 * and clears the field, so a stale reference is never dismissed twice.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Set by showCertificateWarning and dismissed in onStop.
	 */
	private AlertDialog securityWarningDialog;
	public AlertDialog errorDialog;

	public SessionView sessionView;

	/**
	 * Text for the DIALOG_ERROR_TEXT_MESSAGE dialog. onPrepareDialog copies it in each time the
	 * dialog is shown, because onCreateDialog builds that dialog only once.
	 */
	private String dialogMessage;

	/**
	 * Runnable that onStop posts with a delay when background disconnection is on. onRestart and
	 * onDestroy remove it again.
	 */
	private ConnectionStopper disconnectTask;
	/**
	 * The protocol engine. onCreate's failure handlers set it to null, and onStart,
	 * onPrepareOptionsMenu, onStop, onDestroy and onSaveInstanceState check for that before use.
	 */
	public RdpClientEngine2 connection;
	private SharedPreferences preferences;

	/**
	 * Gateway password in clear text, set in onCreate and replaced through setTsgPassword. It is
	 * null for an encrypted profile without a gateway, and it is empty when no master key is
	 * available.
	 */
	private String tsgPassword;

	/**
	 * Created only when the untrusted-certificate warning preference is on. Otherwise null is
	 * passed to the transports and to the VNC engine.
	 */
	private DatabaseCertificateManager certificateManager;

	/**
	 * True from onPause until the next onResume.
	 */
	public boolean paused = false;

	/**
	 * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_OUT_OF_MEMORY_ID = 1;
	private static final int DIALOG_ERROR_TEXT_MESSAGE = 2;
	private static final int DIALOG_CREDENTIALS = 3;
	private static final int DIALOG_TSG_CREDENTIALS = 4;
	private static final int DIALOG_LOGON_FAILED = 5;
	private static final int DIALOG_TSG_LOGON_FAILED = 6;
	private static final int DIALOG_CONFIRM_DISCONNECT = 7;
	private static final int DIALOG_VNC_PASSWORD = 9;

	/**
	 * Whether to run in fullscreen mode
	 */
	public boolean fullscreenMode = false;

	private final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Instance of a class loaded by name in onCreate. Its methods are invoked reflectively from
	 * onSecurityNegotiated, onReady, onResume and onDestroy.
	 */
	private Object reflectiveTarget;

	/**
	 * Both are derived in onCreate from the background-disconnect preference. When
	 * disconnectOnBackground is true, onStop stops the engine at once if the delay is 0, and
	 * otherwise posts disconnectTask after the delay.
	 */
	private boolean disconnectOnBackground = false;
	private int disconnectDelaySeconds = 0;

	/**
	 * Defaults used only when the matching preferences are absent, because onCreate passes the
	 * current values as the fallbacks.
	 */
	private boolean autoSoftKeyboard = true;
	/**
	 * When true, the Back key opens DIALOG_CONFIRM_DISCONNECT instead of leaving the session
	 * straight away.
	 */
	private boolean promptBeforeDisconnect = true;

	/**
	 * Set through setShareControlActive. When it is true in a remote assistance session,
	 * onSecurityNegotiated shows a progress dialog that waits for the remote user's permission.
	 */
	boolean controlGranted;

	/**
	 * Registry passed to the RDP engine's constructor.
	 */
	public InputChannelFactory.ChannelRegistry sessionCallbacks = new InputChannelFactory.ChannelRegistry();

	/**
	 * Set while the server's multi-touch input channel is open: touches then go to the server as
	 * contacts instead of mouse gestures.
	 */
	public boolean touchGesturesEnabled = false;

	private final int fixedCount;

	public SessionActivity()
	{
		fixedCount = 10;
	}

	/**
	 * Work is ordered: theme and action bar before any view exists, then parameters and passwords,
	 * then the engine, then the view tree bound to that engine. Any exception or OutOfMemoryError
	 * along the way clears connection and shows a dialog instead of starting a session.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );

		preferences = PreferenceManager.getDefaultSharedPreferences( this );

		// The default of -1 is Android's unspecified orientation, so the system decides when the
		// preference is missing.
		setRequestedOrientation( AppUtils.getIntPref( preferences, "pref_screen_orientation_key", -1 ) );

		fullscreenMode = preferences.getBoolean(
				"pref_fullscreen_mode_key", getResources().getBoolean( R.bool.pref_fullscreen_mode_default ) );
		autoSoftKeyboard = preferences.getBoolean( "pref_auto_soft_keyboard_key", autoSoftKeyboard );
		promptBeforeDisconnect = preferences.getBoolean( "pref_prompt_before_disconnect_key", promptBeforeDisconnect );

		final boolean showActionBarOverlay = preferences.getBoolean( "pref_overlay_action_bar_key", true );
		final boolean showActionBarAtStart = preferences.getBoolean( "pref_initially_show_action_bar_key", true );

		final boolean kitKatOrLater = App.isKitKatOrLater();
		// On KitKat and later in fullscreen, system UI visibility controls the bars. The action
		// bar show or hide below is then skipped and the overlay theme is forced.
		final boolean systemControlsMode = kitKatOrLater && fullscreenMode;

		// The theme is chosen before any layout is inflated so the session views are built with
		// it.
		if ( showActionBarOverlay || systemControlsMode )
			setTheme( R.style.ThemeApplicationSessionOverlayActionBar );
		else
			setTheme( R.style.ThemeApplicationSession );

		if ( !systemControlsMode )
		{
			if ( showActionBarAtStart )
				getActionBar().show();
			else
				getActionBar().hide();
		}

		// A fresh launch leaves this null. Only a restored state supplies an auto-reconnect
		// packet, which goes to the RDP engine constructor.
		ServerAutoReconnectPacket sarPacket = null;

		try
		{
			// Saved state takes precedence over the intent, so a recreated activity reuses the
			// parameters it saved instead of re-reading the launch extra.
			if ( savedInstanceState != null )
			{
				sessionParameters = (SessionParameters)savedInstanceState.getSerializable( STATE_SESSION_PARAMETERS_KEY );
				sarPacket = (ServerAutoReconnectPacket)savedInstanceState.getSerializable( SAVED_SESSION_STATE_PACKET_KEY );
			}
			else
			{
				Intent intent = getIntent();

				sessionParameters = (SessionParameters)intent.getSerializableExtra( "com.fenreto.android.rdpclient.extra.session_parameters" );
			}

			String password;

			// Encrypted passwords need the app's master key. When no key is available, both the
			// session password and the gateway password become empty strings.
			if ( sessionParameters.mPassordIsEncrypted )
			{
				SecretKey key = App.getApp( this ).masterKey;

				if ( key != null )
				{
					// An empty stored value is kept empty rather than being passed to App.decrypt.
					if ( sessionParameters.mPassword.length() != 0 )
					{
						try
						{
							password = App.decrypt( sessionParameters.mPassword, key );
						}
						catch ( IOException e2 )
						{
							// A decryption IOException is wrapped unchecked, so it reaches the
							// generic Exception handler at the end of onCreate and its message
							// appears in the error dialog.
							throw new RuntimeException( e2 );
						}
					}
					else
						password = "";

					// tsgPassword ends up null when no gateway is configured, and empty when a
					// gateway is configured without a stored password.
					if ( sessionParameters.mUseTsg )
					{
						if ( sessionParameters.mTsgPassword.length() > 0 )
						{
							try
							{
								tsgPassword = App.decrypt( sessionParameters.mTsgPassword, key );
							}
							catch ( IOException e )
							{
								throw new RuntimeException( e );
							}
						}
						else
							tsgPassword = "";
					}
					else
						tsgPassword = null;
				}
				else
				{
					// The chained assignment sets both the local password and the tsgPassword
					// field to "".
					password = tsgPassword = "";
				}
			}
			else
			{
				password = sessionParameters.mPassword;
				tsgPassword = sessionParameters.mTsgPassword;
			}

			// The preference selects the delay. For example, 20 gives disconnectOnBackground true
			// with 300 seconds, so onStop later posts disconnectTask after 300 * 1000 = 300000 ms.
			// The default 1000 and any value not listed keep the session connected in the
			// background.
			final int optDisconnectOnBackground = AppUtils.getIntPref( preferences, "pref_disconnect_when_not_in_foreground_key", 1000 );
			switch ( optDisconnectOnBackground )
			{
				case 0:
					disconnectOnBackground = true;
					disconnectDelaySeconds = 0;
					break;
				case 10:
					disconnectOnBackground = true;
					disconnectDelaySeconds = 60;
					break;
				case 20:
					disconnectOnBackground = true;
					disconnectDelaySeconds = 300;
					break;
				case 40:
					disconnectOnBackground = true;
					disconnectDelaySeconds = 1800;
					break;
				case 50:
					disconnectOnBackground = true;
					disconnectDelaySeconds = 3600;
					break;
				case 1000:
					disconnectOnBackground = false;
					break;
				default:
					disconnectOnBackground = false;
					break;
			}

			// The certificate manager's trust managers are set up before any transport that
			// receives it is built.
			if ( preferences.getBoolean( "pref_warn_ssl_cert_untrusted", false ) )
			{
				certificateManager = new DatabaseCertificateManager( this );
				certificateManager.initTrustManagers();
			}

			final SurfaceTarget surfaceTarget;

			// Each branch must assign connection, disconnectTask, inputHandler and surfaceTarget,
			// because the shared view setup below uses all four. An unknown protocol type throws
			// and ends in the generic error dialog.
			switch ( sessionParameters.mProtocolType )
			{
				case RDP:
				{
					final RdpKeyboardHandler rdpKeyboard = new RdpKeyboardHandler();
					inputHandler = rdpKeyboard;
					// The keyboard mapper from the session parameters also supplies the keyboard
					// id passed to the engine constructor.
					rdpKeyboard.keyboardMapper = sessionParameters.mKeyboardMapper;

					ProtocolInfo protocolInfo = null;
					// Audio settings are built only when sound plays on the client; otherwise null
					// reaches the engine. The preference defaults are 3 for quality and 0 for the
					// mono or stereo choice.
					if ( sessionParameters.mPlayAudioOnClient )
					{
						protocolInfo = new ProtocolInfo();
						protocolInfo.format = new AndroidAudioDevice( );
						protocolInfo.version = AppUtils.getIntPref( preferences, "pref_sound_quality_key", 3 );
						protocolInfo.flags = AppUtils.getIntPref( preferences, "pref_mono_stereo_key", 0 );
					}

					TpktLayer tpktLayer;
					// The transport is chosen by priority: a gateway first, then the P2P path,
					// then a direct connection. Each one is wrapped by a TpktLayer that shares the
					// optional certificate manager.
					if ( sessionParameters.mUseTsg )
						tpktLayer = new TpktLayer( new TransportFactory( this ), certificateManager );
					else if ( sessionParameters.mUseP2p )
						tpktLayer = new TpktLayer( new GatewayConnectionFactory( this ), certificateManager );
					else
						tpktLayer = new TpktLayer( new ConnectionFactory( this ), certificateManager );

					DeviceIoDispatcher[] redirectedDrives = null;
					// Disk redirection exposes exactly one drive, the /sdcard path labelled "SD
					// Card".
					if ( sessionParameters.mEnableDiskRedirection )
					{
						redirectedDrives = new DeviceIoDispatcher[1];
						redirectedDrives[0] = new StatFsVolumeStatsFactory( "/sdcard", "SD Card" );
					}

					// Clipboard access is created for every RDP session. onResume uses it to
					// advertise the local clipboard formats once the channel is ready.
					clipboardRedirect = new ClipboardAccess( (ClipboardManager)getSystemService( CLIPBOARD_SERVICE ) );

					SessionTextListener deviceIoDispatcher = null;
					RdpSessionListener rdpSessionListener = null;
					// Remote assistance sessions get both listeners. Ordinary sessions pass null
					// for each.
					if ( sessionParameters.mRemoteAssistanceParameters != null )
					{
						deviceIoDispatcher = new SessionTextListener( this );
						rdpSessionListener = new RdpSessionListener( this );
					}

					// Local time zone in minutes
					ChannelDef timeZone = new ChannelDef();
					// getOffset returns milliseconds east of UTC, so negating it and dividing by
					// 60000 gives minutes west of UTC. For example, UTC+2 gives -120 and UTC-5
					// gives 300.
					timeZone.options = -TimeZone.getDefault().getOffset( System.currentTimeMillis() ) / ( 60 * 1000 );
					timeZone.channelId = 0;
					timeZone.headerPadding = new ZeroPadding();
					timeZone.description = "";
					timeZone.length = 0;
					timeZone.footerPadding = new ZeroPadding();
					timeZone.channelName = "";

					CompressionDecoder compressionDecoder = null;
					// Compression is on only when the session asks for it; otherwise the engine
					// receives null.
					if ( sessionParameters.mEnableCompression )
						compressionDecoder = new CompressionDecoder( new BcDecoderFactory( this ) );

					LayerLimits limits = null;
					// Remote application mode carries the application name, working directory and
					// arguments; otherwise null is passed.
					if ( sessionParameters.mUseRail )
						limits = new LayerLimits( sessionParameters.mRailApplicationName, sessionParameters.mRailWorkingDir, sessionParameters.mRailArguments );

					ChannelHandler.ChannelFactory microphone = null;
					if ( sessionParameters.mEnableMicrophoneRedirection )
						microphone = new ChannelHandler.ChannelFactory();

					// When App.isNotTvDevice() is true, the native legacy decoder is used;
					// otherwise the RLE decoder is used. Both variants use the native RDP6
					// decoder.
					final BitmapDecoderDispatcher bitmapDecoderFactory = App.isNotTvDevice()
							? new BitmapDecoderDispatcher( new NativeLegacyBitmapDecoder(), new NativeRdp6BitmapDecoder() )
							: new BitmapDecoderDispatcher( new RleBitmapDecoder(), new NativeRdp6BitmapDecoder() );

					// RemoteFX decoding is left null when the session disables it.
					final RemoteFxDecoderFactory remoteFxDecoderFactory = !sessionParameters.mDisableRemoteFx ? new RemoteFxDecoderFactory( this ) : null;

					OpenSSLProvider openSSLProvider = null;
					// The OpenSSL provider is created only on API 21 and later; older devices pass
					// null.
					if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
						openSSLProvider = new OpenSSLProvider();

					// Most fields are copied straight from the session parameters. The password is
					// the decrypted local value, and the client name is fixed.
					final RdpClientEngine.ConnectionParameters connectionParameters = new RdpClientEngine.ConnectionParameters();
					connectionParameters.serverAddresses = sessionParameters.mAddresses;
					connectionParameters.domain = sessionParameters.mDomain;
					connectionParameters.username = sessionParameters.mUserName;
					connectionParameters.password = password;
					connectionParameters.clientName = "ANDROID";
					connectionParameters.alternateShell = sessionParameters.mAlternateShell;
					connectionParameters.workingDir = sessionParameters.mWorkingDir;
					connectionParameters.preferredBitsPerPixel = sessionParameters.mPreferredBitsPerPixel;
					connectionParameters.screenWidth = sessionParameters.mScreenWidth;
					connectionParameters.screenHeight = sessionParameters.mScreenHeight;
					connectionParameters.playAudioInRemoteConsole = sessionParameters.mPlayAudioInRemoteConsole;
					connectionParameters.connectToConsole = sessionParameters.mConnectToConsole;
					connectionParameters.disableCursorShadow = sessionParameters.mDisableCursorShadow;
					connectionParameters.disableCursorBlinking = sessionParameters.mDisableCursorBlinking;
					connectionParameters.disableFullWindowDrag = sessionParameters.mDisableFullWindowDrag;
					connectionParameters.disableMenuAnimations = sessionParameters.mDisableMenuAnimations;
					connectionParameters.disableTheming = sessionParameters.mDisableTheming;
					connectionParameters.disableWallpaper = sessionParameters.mDisableWallpaper;
					connectionParameters.disableFontSmoothing = sessionParameters.mDisableFontSmoothing;
					connectionParameters.enableClipboardRedirection = sessionParameters.mEnableClipboardRedirection;
					connectionParameters.supportedSecurityProtocols = sessionParameters.mSupportedSecurityProtocols;
					connectionParameters.remoteAssistanceParameters = sessionParameters.mRemoteAssistanceParameters;
					connectionParameters.networkConnectionType = sessionParameters.mNetworkConnectionType;

					final RdpClientEngine rdpClientEngine;
					// The chained assignment fills both connection and a typed local, so the
					// RDP-only fields below can be wired without casts.
					connection = rdpClientEngine = new RdpClientEngine(
							connectionParameters,
							this,
							tpktLayer,
							new LicenseStore( getApplicationContext() ),
							getHardwareId(),
							compressionDecoder,
							rdpKeyboard.keyboardMapper.getKeyboardId( ),
							timeZone, sarPacket,
							protocolInfo,
							redirectedDrives,
							clipboardRedirect,
							rdpSessionListener,
							deviceIoDispatcher,
							bitmapDecoderFactory,
							limits, microphone, new HardKeyboardListener( this ),
							sessionCallbacks, new InputChannelFactory.ActivityHolder( this ), remoteFxDecoderFactory, openSSLProvider );

					disconnectTask = new ConnectionStopper( this );

					// The transport, keyboard state and renderer get their references to the
					// engine only after it exists. The keyboard state holds its reference weakly.
					tpktLayer.clientInfo = rdpClientEngine;
					rdpKeyboard.keyState.holder = new WeakReference<>( rdpClientEngine );
					// One renderer object serves as the surface target, the engine's viewport and
					// the RDP layer's renderer.
					final BitmapSurfaceRenderer renderer = new BitmapSurfaceRenderer( rdpClientEngine );
					surfaceTarget = renderer;
					rdpClientEngine.viewport = renderer;
					rdpClientEngine.rdpLayer.renderer = renderer;
				}
				break;
				case VNC:
				{
					// VNC uses a SessionEngineFactory for the P2P path and a direct
					// ConnectionFactory otherwise. The gateway flag plays no part in this branch.
					final ChannelFactory connectionFactory = sessionParameters.mUseP2p ? new SessionEngineFactory( this ) : new ConnectionFactory( this );

					// VNC clipboard synchronisation. onReady and onResume push the local clipboard
					// to the server through it.
					clipboardSync = new ClipboardSync( (ClipboardManager)getSystemService( CLIPBOARD_SERVICE ) );

					// Desktop sharing is requested as the inverse of mDisableDesktopSharing, and
					// the password is the decrypted session password.
					final VncClientEngine engine = new VncClientEngine( sessionParameters.mAddresses, sessionParameters.mPreferredBitsPerPixel,
													  connectionFactory, password,
													  certificateManager, this, !sessionParameters.mDisableDesktopSharing, clipboardSync );
					connection = engine;

					disconnectTask = new ConnectionStopper( this );

					inputHandler = new VncKeyHandler( engine );

					final BitmapRenderer renderer = new BitmapRenderer( engine );
					surfaceTarget = renderer;
					engine.viewport = renderer;
					engine.framebufferSink = renderer;
				}
				break;
				default:
					throw new RuntimeException();
			}

			// Create the session view.

			getWindow().setBackgroundDrawable( null );

			LayoutInflater layoutInflater = LayoutInflater.from( this );

			// The session layout is inflated without a parent; the session view is inserted into
			// its main frame before setContentView.
			ViewGroup root = (ViewGroup)layoutInflater.inflate( R.layout.session, null );

			ViewGroup mainFrame = (ViewGroup)root.findViewById( R.id.main_view_frame );

			// A single TouchDetector is shared by all the gesture handlers below. Each one keeps a
			// back-reference to it and is added to detector.listeners.
			TouchDetector detector = new TouchDetector( connection );

			// Build.VERSION.SDK is the API level as a string, which Integer.decode turns into a
			// number. API 14 and later get SessionViewApiLevel14 with a DefaultTouchHandler for
			// scrolling, API 12 and 13 get SessionViewApiLevel12, and older devices get the base
			// SessionView.
			if ( Integer.decode( android.os.Build.VERSION.SDK ).intValue() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH )
			{
				SessionViewApiLevel14 sessionViewApiLevel14 = new SessionViewApiLevel14( this );

				sessionView = sessionViewApiLevel14;

				DefaultTouchHandler scrollState = new DefaultTouchHandler();
				scrollState.detector = detector;
				detector.listeners.add( scrollState );

				sessionViewApiLevel14.touchHandler = scrollState;
				sessionViewApiLevel14.touchHandler.scrollListener = new SessionTouchListener( sessionViewApiLevel14 );
			}
			else if ( Integer.decode( android.os.Build.VERSION.SDK ).intValue() >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1 )
			{
				sessionView = new SessionViewApiLevel12( this );
			}
			else
			{
				sessionView = new SessionView( this );
			}

			// TouchGestureState follows the left/right button swap setting and reports taps
			// through a SessionTapListener on the view.
			TouchGestureState buttonState = new TouchGestureState( sessionParameters.mSwitchLeftRightMouseButtons );
			buttonState.detector = detector;
			detector.listeners.add( buttonState );

			sessionView.buttonState = buttonState;
			buttonState.scrollListener = new SessionTapListener( sessionView );

			KeyNavigationHandler keyNavigationHandler = new KeyNavigationHandler();
			keyNavigationHandler.detector = detector;
			detector.listeners.add( keyNavigationHandler );
			sessionView.remoteInput = keyNavigationHandler;

			// A second KeyNavigationHandler is built with the button swap setting and becomes the
			// view's inputState. The first one, built without it, becomes remoteInput.
			KeyNavigationHandler switchedKeyNavigationHandler = new KeyNavigationHandler( sessionParameters.mSwitchLeftRightMouseButtons );
			switchedKeyNavigationHandler.detector = detector;
			detector.listeners.add( switchedKeyNavigationHandler );
			sessionView.inputState = switchedKeyNavigationHandler;

			// Add the view to the main content frame.
			mainFrame.addView( sessionView, 0, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );

			// The content view must be set before the findViewById calls for the chat window and
			// before the controllers below are created from the activity.
			setContentView( root );

			// KitKat and later use the system UI controller for fullscreen; earlier versions use
			// the other pair of helpers.
			if ( kitKatOrLater )
			{
				actionBarController = new SystemUiController( this );
				gestureHelper = new ActionBarController( this );
			}
			else
			{
				actionBarController = new FixedStringWriter( this );
				gestureHelper = new ActionBarController2( this );
			}

			// Fullscreen is applied once at startup. The chat window toggles it later.
			actionBarController.enableFullscreen();

			// The soft keyboard manager needs the root layout, the session view and the input
			// handler so its keys reach the active protocol.
			overlay = new SoftKeyboardManager( getApplicationContext(), actionBarController, root, sessionView, inputHandler );

			chatWindow = findViewById( R.id.chat_messages_window );
			// The chat window starts hidden in every session. Only the chat menu item, the Back
			// key and an incoming chat message change it.
			chatWindow.setVisibility( View.GONE );

			sessionView.setClient( connection );
			sessionView.trackVelocity = preferences.getBoolean( "pref_pointer_animation_key", true );
			sessionView.keyboard = inputHandler;

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics( metrics );

			sessionView.setScreenDensity( metrics.density );
			sessionView.setPointerSesitivityAdjustmentFactor( preferences.getFloat( "pref_pointer_sensitivity", 1.0f ) );
			sessionView.setZoomSensitivityAdjustmentFactor( preferences.getFloat( "pref_zoom_sensitivity", 1.0f ) );

			// Connects the renderer to the view's surface holder, so frames drawn by the engine
			// reach the screen.
			surfaceTarget.setSurfaceHolder( sessionView.surfaceHolder );

			// Touchpad mode comes from preferences but always starts off in remote assistance
			// sessions. enableShareControl re-reads the preference once control is granted.
			boolean touchPadMode = sessionParameters.mRemoteAssistanceParameters == null && preferences.getBoolean( "pref_touchpad_mode_key",
					getResources().getBoolean( R.bool.pref_touchpad_mode_default ) );

			// keepInBounds mirrors touchpad mode. Every place in this class that changes the mode
			// sets both together.
			connection.viewport.keepInBounds = touchPadMode;
			sessionView.setTouchpadMode( touchPadMode );

			if ( sessionParameters.mRemoteAssistanceParameters != null )
				initRemoteAssistanceChat();

			// The handler is created on the thread running onCreate and passed to the reflectively
			// built object.
			final Handler handler = new Handler();
			Object target;
			try
			{
				// The loaded class must offer a (SessionActivity, Handler) constructor. The cause
				// of a reflective failure, such as what the constructor threw, is rethrown and
				// lands in the catch blocks below.
				target = ClassLoaderHelper.loadClass( "\u1d36" )
						.getDeclaredConstructor( SessionActivity.class, Handler.class )
						.newInstance( this, handler );
			}
			catch ( Throwable t )
			{
				throw sneakyThrow( t.getCause() );
			}
			reflectiveTarget = target;

			// Applies the view's pending size once the whole tree and the engine are wired.
			sessionView.applyPendingSize();
		}
		catch ( GeneralSecurityException e )
		{
			// Clearing connection makes the later lifecycle methods skip the engine. The exception
			// message is inserted into the security-initialisation error text.
			connection = null;
			e.printStackTrace();
			showErrorDialog( R.string.connection_closed_dialog_title, getString( R.string.security_init_failed_error_message_fmt, e.getMessage() ) );
		}
		catch ( OutOfMemoryError e )
		{
			// On OutOfMemoryError, a showing progress dialog is dismissed before the managed
			// out-of-memory dialog is opened, so the two never overlap.
			connection = null;
			e.printStackTrace();

			if ( progressDialog != null && progressDialog.isShowing() )
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			showDialog( DIALOG_OUT_OF_MEMORY_ID );
		}
		catch ( Exception e )
		{
			// Any other failure ends here with the exception message, including a missing
			// sessionParameters or a wrapped decryption error.
			connection = null;
			e.printStackTrace();
			showErrorDialog( R.string.connection_closed_dialog_title, e.getMessage() );
		}
	}

	// ****************************************************************************************************
	// Menu handling, help dialogs, etc
	// ****************************************************************************************************

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		// Only a tracked, uncancelled Back release is handled, in this order: close an open chat
		// window, then ask before disconnecting, then fall back to the default handling. The
		// default handling lets Back leave the activity.
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled() )
		{
			boolean handled = false;

			// If the chat window is visible, then the back should close the window
			if ( chatWindow != null && View.VISIBLE == chatWindow.getVisibility() )
			{
				chatWindow.setVisibility( View.GONE );
				actionBarController.enableFullscreen();
				handled = true;
			}

			if ( !handled )
			{
				if ( promptBeforeDisconnect )
				{
					showDialog( DIALOG_CONFIRM_DISCONNECT );
					handled = true;
				}
			}

			if ( !handled )
				return super.onKeyUp( keyCode, event );

			return handled;
		}

		return super.onKeyUp( keyCode, event );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getMenuInflater().inflate( R.menu.session_activity_actions, menu );

		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		// The three remote assistance items are shown only when a connection exists and its state
		// check is true. They are re-evaluated each time the menu is prepared.
		menu.findItem( R.id.session_action_request_contol ).setVisible( sessionParameters.mRemoteAssistanceParameters != null && connection != null && connection.isActive() );
		menu.findItem( R.id.session_action_stop_sharing ).setVisible( sessionParameters.mRemoteAssistanceParameters != null && connection != null && connection.isTerminated() );
		menu.findItem( R.id.session_action_ra_chat ).setVisible( sessionParameters.mRemoteAssistanceParameters != null && connection != null && connection.isEncrypted() );

		return super.onPrepareOptionsMenu( menu );
	}

	public final void toggleSoftKeyboard()
	{
		// Toggles the soft keyboard according to the current visibility of the overlay's keyboard
		// view.
		if ( View.VISIBLE == overlay.keyboardView.getVisibility() )
			overlay.hide();
		else
			overlay.show();

	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch ( item.getItemId() )
		{
			case R.id.session_action_disconenct:
				finish();
				break;
			case R.id.session_action_keyboard:
				toggleSoftKeyboard();
				break;
			case R.id.session_action_touch_mode:
				// Flips touchpad mode, keeps viewport.keepInBounds in step, and then names the new
				// mode in a toast.
				final boolean newMode = !sessionView.touchpadMode;

				connection.viewport.keepInBounds = newMode;
				sessionView.setTouchpadMode( newMode );

				Toast.makeText( this, sessionView.touchpadMode ? R.string.touchpad_touchinterface_mode_name : R.string.touchscreen_touchinterface_mode_name, Toast.LENGTH_SHORT ).show();
				break;
			case R.id.session_action_request_contol:
				try
				{
					// A failed control request is only logged; the session and menu stay usable.
					connection.setUp();
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}

				break;
			case R.id.session_action_stop_sharing:
				try
				{
					// Stopping the share turns touchpad mode off before the connection cleanup,
					// matching disableShareControl.
					connection.viewport.keepInBounds = false;
					sessionView.setTouchpadMode( false );
					connection.cleanup();
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
				break;
			case R.id.session_action_ra_chat:

				// Fullscreen is turned off while the chat window is visible and restored when it
				// is hidden. onKeyUp and appendRemoteChatMessage use the same pairing.
				if ( View.VISIBLE != chatWindow.getVisibility() )
				{
					actionBarController.disableFullscreen();
					chatWindow.setVisibility( View.VISIBLE );
				}
				else
				{
					chatWindow.setVisibility( View.GONE );
					actionBarController.enableFullscreen();
				}

				break;
			case R.id.session_action_help:
				Intent intent = new Intent( Intent.ACTION_VIEW );
				intent.setClassName( this, HelpActivity.class.getName() );
				startActivity( intent );
				break;
			default:
				return super.onOptionsItemSelected( item );
		}
		return true;
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );

		// Rebuilds the overlay's views for the new configuration.
		overlay.rebuildViews();
	}

	// Creates a persistent 16-byte client hardware id on first use.
	private byte[] getHardwareId()
	{
		// The id is kept in this activity's private preferences as two longs plus a validity flag.
		// Later calls rebuild the same 16 bytes in the same big-endian order that ByteBuffer uses
		// by default.
		SharedPreferences prefs = getPreferences( 0 );
		boolean hardwareIdValid = prefs.getBoolean( "hardwareIdValid", false );
		byte[] hardwareId = new byte[16];
		ByteBuffer buffer = ByteBuffer.wrap( hardwareId );
		if ( hardwareIdValid )
		{
			buffer.putLong( prefs.getLong( "hardwareId1", 0L ) );
			buffer.putLong( prefs.getLong( "hardwareId2", 0L ) );
		}
		else
		{
			SecureRandom random;
			try
			{
				random = SecureRandom.getInstance( "SHA1PRNG" );
			}
			catch ( NoSuchAlgorithmException e )
			{
				throw new RuntimeException( e );
			}
			random.setSeed( System.currentTimeMillis() );
			// nextBytes fills the array that backs the buffer, and the buffer's position is still
			// 0, so the two getLong calls below read bytes 0 to 7 and 8 to 15 for storage.
			random.nextBytes( hardwareId );
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean( "hardwareIdValid", true );
			editor.putLong( "hardwareId1", buffer.getLong() );
			editor.putLong( "hardwareId2", buffer.getLong() );
			// commit writes the values synchronously before ActivityStateSaver runs.
			editor.commit();
			new ActivityStateSaver( this ).save();
		}
		return hardwareId;
	}

	// ****************************************************************************************************

	public static EditText getChatInput( SessionActivity instance )
	{
		return instance.chatInput;
	}

	public static void sendChatMessage( SessionActivity instance, String message )
	{
		try
		{
			// The message is added to the local list only after the send returned. A failed send
			// is reported in the error message dialog.
			instance.connection.sendText( message );
			instance.chatAdapter.add( "Me: " + message );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			// The message is stored before showDialog because onPrepareDialog copies dialogMessage
			// into the dialog when it is shown.
			instance.dialogMessage = e.getMessage();
			instance.showDialog( DIALOG_ERROR_TEXT_MESSAGE );
		}
	}

	public static boolean setShareControlActive( SessionActivity instance, boolean controlGranted )
	{
		// Returns the assigned value, so a caller can use the call as an expression.
		return instance.controlGranted = controlGranted;
	}

	public static void enableShareControl( SessionActivity instance )
	{
		// Re-reads the touchpad preference instead of restoring a saved mode, since remote
		// assistance sessions start with touchpad mode off. mRemoteAssistanceParameters must be
		// set, because the toast reads its mNoviceName.
		final boolean touchPadMode = instance.preferences.getBoolean( "pref_touchpad_mode_key",
				instance.getResources().getBoolean( R.bool.pref_touchpad_mode_default ) );

		instance.connection.viewport.keepInBounds = touchPadMode;
		instance.sessionView.setTouchpadMode( touchPadMode );
		Toast.makeText( instance.getApplicationContext(), instance.getString( R.string.share_control_permission_granted_message_fmt, instance.sessionParameters.mRemoteAssistanceParameters.mNoviceName ),
				Toast.LENGTH_SHORT ).show();
	}

	public static void showSystemSettingsBlockedToast( SessionActivity instance )
	{
		Toast.makeText( instance.getApplicationContext(), instance.getString( R.string.system_settings_dont_permite_share_control ), Toast.LENGTH_SHORT ).show();
	}

	public static void appendRemoteChatMessage( SessionActivity instance, String message )
	{
		// Remote lines are prefixed with the novice name. A hidden chat window is opened and a
		// toast announces the message, while an already open window gets no toast.
		instance.chatAdapter.add( instance.sessionParameters.mRemoteAssistanceParameters.mNoviceName + ": " + message );

		if ( View.VISIBLE != instance.chatWindow.getVisibility() )
		{
			instance.actionBarController.disableFullscreen();

			instance.chatWindow.setVisibility( View.VISIBLE );

			Toast.makeText( instance.getApplicationContext(), instance.getString( R.string.ra_received_message_notification ), Toast.LENGTH_SHORT ).show();
		}
	}

	public static String getTsgPassword( SessionActivity instance )
	{
		return instance.tsgPassword;
	}

	public static String setTsgPassword( SessionActivity instance, String tsgPassword )
	{
		return instance.tsgPassword = tsgPassword;
	}

	public static SessionParameters getSessionParameters( SessionActivity instance )
	{
		return instance.sessionParameters;
	}

	public static void dismissProgressDialog( SessionActivity instance )
	{
		// The progress dialog is dismissed and cleared only when it is showing; a created but
		// hidden dialog keeps its reference.
		if ( instance.progressDialog != null && instance.progressDialog.isShowing() )
		{
			instance.progressDialog.dismiss();
			instance.progressDialog = null;
		}
	}

	public static DatabaseCertificateManager getCertificateManager( SessionActivity instance )
	{
		return instance.certificateManager;
	}

	public static void disableShareControl( SessionActivity instance )
	{
		// Control ends with touchpad mode and keepInBounds both off, then a toast naming the
		// novice.
		instance.connection.viewport.keepInBounds = false;
		instance.sessionView.setTouchpadMode( false );
		Toast.makeText( instance.getApplicationContext(), instance.getString( R.string.share_control_stopped_fmt, instance.sessionParameters.mRemoteAssistanceParameters.mNoviceName ),
				Toast.LENGTH_SHORT ).show();
	}

	public static void stopShareControl( SessionActivity instance )
	{
		// Has the same effect as disableShareControl and shows the same stopped message.
		instance.connection.viewport.keepInBounds = false;
		instance.sessionView.setTouchpadMode( false );
		Toast.makeText( instance.getApplicationContext(), instance.getString( R.string.share_control_stopped_fmt, instance.sessionParameters.mRemoteAssistanceParameters.mNoviceName ),
				Toast.LENGTH_SHORT ).show();
	}

	public static void showPermissionDeniedToast( SessionActivity instance )
	{
		Toast.makeText( instance.getApplicationContext(), instance.getString( R.string.share_control_permission_denied_message_fmt, instance.sessionParameters.mRemoteAssistanceParameters.mNoviceName ),
				Toast.LENGTH_SHORT ).show();
	}

	public static void setInputChannelOpen( SessionActivity instance, boolean open )
	{
		// While true, touches go to the server as multi-touch contacts.
		instance.touchGesturesEnabled = open;
	}

	public static boolean isAutoSoftKeyboard( SessionActivity instance )
	{
		return instance.autoSoftKeyboard;
	}

	public static String setDialogMessage( SessionActivity sessionActivity, String dialogMessage )
	{
		return sessionActivity.dialogMessage = dialogMessage;
	}

	public static void showTsgCredentialsDialog( SessionActivity instance )
	{
		// Nothing is shown once the activity is finishing. Otherwise a showing progress dialog is
		// dismissed before the gateway credentials dialog opens.
		if ( !instance.isFinishing() )
		{
			if ( instance.progressDialog != null && instance.progressDialog.isShowing() )
			{
				instance.progressDialog.dismiss();
				instance.progressDialog = null;
			}

			instance.showDialog( DIALOG_TSG_CREDENTIALS );
		}
	}

	// ****************************************************************************************************

	@Override
	public final void postRunnable( Runnable r )
	{
		// Runnables from the engine are queued on the session view's handler.
		sessionView.handler.post( r );
	}

	@Override
	public final void onSecurityNegotiated( final int effectiveProtocol )
	{
		try
		{
			// Each callback that marks progress invokes the same reflective method on
			// reflectiveTarget; a failure's cause is rethrown.
			ClassLoaderHelper.loadClass( "\u1d36" ).getMethod( "\u02cb" ).invoke( reflectiveTarget );
		}
		catch ( Throwable t )
		{
			throw sneakyThrow( t.getCause() );
		}

		if ( progressDialog != null && progressDialog.isShowing() )
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		final int toastResource;

		// Bit 2 is tested before bit 1, so a value of 3 reports NLA over SSL, 1 reports SSL, and 0
		// reports standard RDP security.
		if ( 0 != ( effectiveProtocol & 2 ) )
			toastResource = R.string.ssl_nla_secirity_is_used;
		else if ( 0 != ( effectiveProtocol & 1 ) )
			toastResource = R.string.ssl_secirity_is_used;
		else
			toastResource = R.string.rdp_secirity_is_used;

		Toast.makeText( getApplicationContext(), toastResource, Toast.LENGTH_SHORT ).show();

		// In remote assistance with control granted, a new progress dialog waits for the remote
		// user after the connecting dialog closes.
		if ( sessionParameters.mRemoteAssistanceParameters != null && controlGranted )
			showProgressDialog( getString( R.string.ra_waiting_remote_user_permission ) );

		// The startup reminder is skipped in KitKat fullscreen mode and when the user has chosen
		// not to see it again.
		if ( !( App.isKitKatOrLater() && fullscreenMode ) )
		{
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );
			final boolean doNotShow = prefs.getBoolean( "do_not_show_reminder_on_session_startup", false );
			if ( !doNotShow )
				ReminderDialogFragment.showReminder( getFragmentManager() );
		}
	}

	@Override
	public final void onReady()
	{
		try
		{
			ClassLoaderHelper.loadClass( "\u1d36" ).getMethod( "\u02cb" ).invoke( reflectiveTarget );
		}
		catch ( Throwable t )
		{
			throw sneakyThrow( t.getCause() );
		}

		try
		{
			// Clipboard push failures are logged and interruptions ignored, so they never stop the
			// session from becoming ready.
			clipboardSync.sendClipboardToServer();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		catch ( InterruptedException e )
		{
			// IGNORE
		}

		if ( progressDialog != null && progressDialog.isShowing() )
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Replaces any showing progress dialog. Touches outside do not cancel it, but a cancel, for
	 * example with Back, runs FinishOnCancelListener2.
	 */
	public final void showProgressDialog( String message )
	{
		if ( progressDialog != null && progressDialog.isShowing() )
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog( this );

		progressDialog.setIndeterminate( true );
		progressDialog.setMessage( message );
		progressDialog.setCancelable( true );
		progressDialog.setCanceledOnTouchOutside( false );
		progressDialog.setOnCancelListener( new FinishOnCancelListener2( this ) );

		progressDialog.setOwnerActivity( this );
		progressDialog.show();
	}

	@Override
	public final void showConnectingProgress()
	{
		// Shows the shared progress dialog with the connecting message.
		showProgressDialog( getString( R.string.connection_progress_dialog_message ) );

	}

	/**
	 * Builds a new dialog on each call rather than a managed one, so the message can differ every
	 * time. errorDialog is kept so onStop can dismiss it.
	 */
	public final void showErrorDialog( int caption, String message )
	{
		if ( progressDialog != null && progressDialog.isShowing() )
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		// The OK button and cancelling each get their own listener.
		errorDialog = new AlertDialog.Builder( this )
				.setTitle( caption )
				.setMessage( message )
				.setIconAttribute( android.R.attr.alertDialogIcon )
				.setPositiveButton( android.R.string.ok, new FinishOnClickListener( this ) )
				.setOnCancelListener( new SessionCancelListener( this ) )
				.create();
		errorDialog.setOwnerActivity( this );
		errorDialog.show();
	}

	@Override
	public final void onDisconnected( final String message )
	{

		if ( progressDialog != null && progressDialog.isShowing() )
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		// The disconnect message becomes the body of a connection-closed error dialog.
		showErrorDialog( R.string.connection_closed_dialog_title, message );
	}

	@Override
	protected void onStart()
	{
		// Calls the engine's disconnect whenever the activity starts and an engine exists.
		if ( connection != null )
			connection.disconnect();

		super.onStart();
	}

	@Override
	protected void onRestart()
	{
		// Removes a delayed disconnect scheduled by onStop, so returning within the delay keeps
		// the session alive.
		sessionView.handler.removeCallbacks( disconnectTask );
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// paused is cleared right after super.onResume, before the clipboard work below.
		paused = false;

		try
		{
			ClassLoaderHelper.loadClass( "\u1d36" ).getMethod( "\u02cb" ).invoke( reflectiveTarget );
		}
		catch ( Throwable t )
		{
			throw sneakyThrow( t.getCause() );
		}

		// RDP path: after resuming, the local clipboard formats are advertised again. This happens
		// under the channel lock and only once the channel is ready, and an empty format list
		// sends nothing.
		if ( null != clipboardRedirect )
		{
			try
			{
				ClipboardAccess clipboard = clipboardRedirect;
				if ( clipboard.session != null )
				{
					ClipboardChannel channel = clipboard.session.channel;
					synchronized ( channel.lock )
					{
						// Advertise the local clipboard formats to the server
						if ( channel.ready )
						{
							FormatListPduHandler formatList = new FormatListPduHandler();
							formatList.formats = channel.getLocalFormats();
							if ( formatList.formats.size() > 0 )
								channel.sendPdu( formatList, 0 );
						}
					}
				}
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
			catch ( RdplibException e )
			{
				e.printStackTrace();
			}
			catch ( InterruptedException e )
			{
				// ignore
			}
		}

		// VNC path: the local clipboard is pushed to the server again after resuming.
		if ( clipboardSync != null )
		{
			try
			{
				clipboardSync.sendClipboardToServer();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
			catch ( InterruptedException e )
			{
				// ignore
			}
		}
	}

	@Override
	protected void onPause()
	{
		paused = true;
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		// All three dialogs belong to this window, so they are dismissed and cleared before the
		// activity stops.
		if ( progressDialog != null && progressDialog.isShowing() )
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		if ( securityWarningDialog != null && securityWarningDialog.isShowing() )
		{
			securityWarningDialog.dismiss();
			securityWarningDialog = null;
		}

		if ( errorDialog != null && errorDialog.isShowing() )
		{
			errorDialog.dismiss();
			errorDialog = null;
		}

		// With a 300 second delay, disconnectTask is posted 300000 ms later. With a delay of 0,
		// the engine thread is interrupted and running is cleared at once.
		if ( disconnectOnBackground )
		{
			if ( disconnectDelaySeconds <= 0 )
			{
				if ( connection != null )
				{
					if ( connection.thread != null )
						connection.thread.interrupt();
					connection.running = false;
				}
			}
			else
				sessionView.handler.postDelayed( disconnectTask, disconnectDelaySeconds * 1000 );
		}

		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Any pending delayed disconnect is removed, then the engine is stopped the same way as in
		// onStop's immediate case.
		sessionView.handler.removeCallbacks( disconnectTask );
		if ( connection != null )
		{
			if ( connection.thread != null )
				connection.thread.interrupt();
			connection.running = false;
		}

		// reflectiveTarget is null when onCreate failed before creating it, so its reflective
		// method is skipped.
		if ( reflectiveTarget != null )
		{
			try
			{
				ClassLoaderHelper.loadClass( "\u1d36" ).getMethod( "\u02ca" ).invoke( reflectiveTarget );
			}
			catch ( Throwable t )
			{
				throw sneakyThrow( t.getCause() );
			}
		}
	}

	@Override
	protected void onSaveInstanceState( Bundle state )
	{
		super.onSaveInstanceState( state );

		// Saving the parameters lets onCreate rebuild the session without the launching intent.
		state.putSerializable( STATE_SESSION_PARAMETERS_KEY, sessionParameters );

		// Only an RDP engine carries an auto-reconnect packet. It is read from
		// rdpLayer.clientInfo, saved when present, and handed back to the engine by onCreate.
		if ( connection != null && connection instanceof RdpClientEngine )
		{
			ServerAutoReconnectPacket sarPacket = ( (RdpClientEngine)connection ).rdpLayer.clientInfo;
			if ( sarPacket != null )
				state.putSerializable( SAVED_SESSION_STATE_PACKET_KEY, sarPacket );
		}
	}

	/**
	 * Shows the same managed out-of-memory dialog that onCreate uses, after dismissing any showing
	 * progress dialog.
	 */
	@Override
	public final void showOutOfMemoryDialog()
	{
		if ( progressDialog != null && progressDialog.isShowing() )
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		showDialog( DIALOG_OUT_OF_MEMORY_ID );
	}

	@Override
	public final void showCertificateWarning( CertificateManager.CertificateError err )
	{
		// The first chain entry is the server's own certificate; its subject, issuer, validity
		// dates and SHA-1 thumbprint fill the ssl_certificate layout.
		X509Certificate cert = err.chain[0];

		SslCertificate certificate = new SslCertificate( cert );

		String thumbprint;
		try
		{
			thumbprint = AppUtils.getCertificateSha1( cert );
		}
		catch ( GeneralSecurityException e )
		{
			e.printStackTrace();
			// A failed SHA-1 computation leaves the thumbprint field unset instead of aborting the
			// warning.
			thumbprint = null;
		}

		View certificateView = LayoutInflater.from( this ).inflate( R.layout.ssl_certificate, null );

		// issued to:
		SslCertificate.DName dname = certificate.getIssuedTo();
		if ( dname != null )
		{
			( (TextView)certificateView.findViewById( R.id.to_common ) ).setText( dname.getCName() );
			( (TextView)certificateView.findViewById( R.id.to_org ) ).setText( dname.getOName() );
			( (TextView)certificateView.findViewById( R.id.to_org_unit ) ).setText( dname.getUName() );
		}

		// issued by:
		dname = certificate.getIssuedBy();
		if ( dname != null )
		{
			( (TextView)certificateView.findViewById( R.id.by_common ) ).setText( dname.getCName() );
			( (TextView)certificateView.findViewById( R.id.by_org ) ).setText( dname.getOName() );
			( (TextView)certificateView.findViewById( R.id.by_org_unit ) ).setText( dname.getUName() );
		}

		// issued on:
		String issuedOn = formatCertificateDate( certificate.getValidNotBefore() );
		( (TextView)certificateView.findViewById( R.id.issued_on ) ).setText( issuedOn );

		// expires on:
		String expiresOn = formatCertificateDate( certificate.getValidNotAfter() );
		( (TextView)certificateView.findViewById( R.id.expires_on ) ).setText( expiresOn );

		// fingerprint
		if ( thumbprint != null )
			( (TextView)certificateView.findViewById( R.id.thumbprint ) ).setText( thumbprint );

		LayoutInflater factory = LayoutInflater.from( this );
		LinearLayout placeholder = (LinearLayout)certificateView.findViewById( R.id.warning_placeholder );
		// Only UNTRUSTED and HOSTNAME_MISMATCH add a warning row. The mismatch row inserts the
		// expected host name into its format string.
		switch ( err.type )
		{
			case UNTRUSTED:
				LinearLayout warningUntrusted = (LinearLayout)factory.inflate( R.layout.ssl_warning, null );
				( (TextView)warningUntrusted.findViewById( R.id.warning ) ).setText( R.string.ssl_untrusted );
				placeholder.addView( warningUntrusted );
				break;
			case HOSTNAME_MISMATCH:
				LinearLayout warningMismatch = (LinearLayout)factory.inflate( R.layout.ssl_warning, null );
				( (TextView)warningMismatch.findViewById( R.id.warning ) ).setText( String.format( getString( R.string.ssl_mismatch ), err.hostname ) );
				placeholder.addView( warningMismatch );
				break;
			default:
				break;
		}

		if ( progressDialog != null && progressDialog.isShowing() )
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		// The three buttons allow permanently, allow temporarily, or refuse. Each listener gets
		// the error and certificate it needs, and show() creates and displays the dialog in one
		// call.
		securityWarningDialog = new AlertDialog.Builder( this )
				.setTitle( "Security warning" )
				.setIconAttribute( android.R.attr.alertDialogIcon )
				.setView( certificateView )
				.setPositiveButton( R.string.ssl_allow, new CertificateDialogClickListener( this, err, cert ) )
				.setNeutralButton( R.string.ssl_temporally_allow, new CertificateConfirmListener( this, err, cert ) )
				.setNegativeButton( R.string.ssl_do_not_allow, new FinishOnClickListener3( this ) )
				.setOnCancelListener( new SessionCancelListener2( this ) )
				.show();
	}

	/**
	 * Parses SslCertificate's date text with the default DateFormat and re-renders it in the
	 * device's date format. If parsing fails the raw text is returned, and null becomes "".
	 */
	private String formatCertificateDate( String certificateDate )
	{
		String formattedDate = null;

		if ( certificateDate != null )
		{
			Date date = null;

			try
			{
				DateFormat formatter = DateFormat.getInstance();
				date = formatter.parse( certificateDate );
			}
			catch ( ParseException e )
			{
				// ignore
			}

			if ( date != null )
			{
				java.text.DateFormat formatter = android.text.format.DateFormat.getDateFormat( this );
				formattedDate = formatter.format( date );
			}
		}

		if ( formattedDate != null )
			return formattedDate;
		else
			return certificateDate != null ? certificateDate : "";
	}

	@Override
	public final void showErrorMessage( final String errorMsg )
	{
		// The error dialog is created from a runnable posted to the session view's handler rather
		// than directly in this call.
		ErrorDialogRunnable errorDialogRunnable = new ErrorDialogRunnable( this, errorMsg );
		sessionView.handler.post( errorDialogRunnable );
	}

	@Override
	public final void showLogonFailedDialog()
	{
		// Skipped once finishing. Otherwise the progress dialog gives way to the managed
		// logon-failed dialog.
		if ( !isFinishing() )
		{
			if ( progressDialog != null && progressDialog.isShowing() )
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			showDialog( DIALOG_LOGON_FAILED );
		}
	}

	@Override
	public final void showCredentialsDialog()
	{
		// Skipped once finishing. Otherwise the progress dialog gives way to the managed
		// credentials dialog.
		if ( !isFinishing() )
		{
			if ( progressDialog != null && progressDialog.isShowing() )
			{
				progressDialog.dismiss();
				progressDialog = null;
			}

			showDialog( DIALOG_CREDENTIALS );

		}
	}

	/**
	 * Builds each managed dialog once per id. Later showDialog calls reuse that dialog, which is
	 * why per-show text is set in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog( int id )
	{
		switch ( id )
		{
			case DIALOG_OUT_OF_MEMORY_ID:
				return new AlertDialog.Builder( this )
						.setIconAttribute( android.R.attr.alertDialogIcon )
						.setTitle( R.string.dialog_out_of_memory_title )
						.setMessage( R.string.dialog_out_of_memory_message )
						.setPositiveButton( android.R.string.ok, new SessionFinishClickListener( this ) )
						.setOnCancelListener( new SessionCancelListener3( this ) )
						.create();
			case DIALOG_ERROR_TEXT_MESSAGE:
				// The empty message at creation makes the dialog include a message view, which
				// onPrepareDialog can then fill with dialogMessage.
				return new AlertDialog.Builder( this )
						.setTitle( R.string.literal_attention )
						.setIconAttribute( android.R.attr.alertDialogIcon )
						.setMessage( "" )
						.setPositiveButton( android.R.string.ok, null )
						.create();
			case DIALOG_CREDENTIALS:
				LayoutInflater layoutInflater2 = LayoutInflater.from( this );
				View domainNameLoginView = layoutInflater2.inflate( R.layout.credentials_dialog_view, null );

				final EditText domainEdit = (EditText)domainNameLoginView.findViewById( R.id.domain_edit );
				final EditText usernameEdit = (EditText)domainNameLoginView.findViewById( R.id.username_edit );
				final EditText passwordEdit = (EditText)domainNameLoginView.findViewById( R.id.password_edit );

				// Domain and user name are prefilled from the session; the password field starts
				// blank and is read by the OK listener.
				domainEdit.setText( sessionParameters.mDomain );
				usernameEdit.setText( sessionParameters.mUserName );
				return new AlertDialog.Builder( this )
						.setTitle( R.string.credentials_dialog_title )
						.setView( domainNameLoginView )
						.setPositiveButton( android.R.string.ok, new ConnectClickListener2( this, domainEdit, usernameEdit, passwordEdit ) )
						.setNegativeButton( android.R.string.cancel, new SessionExitListener( this ) )
						.setOnCancelListener( new SessionCancelListener4( this ) )
						.create();
			case DIALOG_LOGON_FAILED:
				return new AlertDialog.Builder( this )
						.setTitle( R.string.logon_attempt_failed_dialog_title )
						.setIconAttribute( android.R.attr.alertDialogIcon )
						.setMessage( R.string.logon_attempt_failed_dialog_message )
						.setPositiveButton( android.R.string.ok, new DisconnectOnClickListener( this ) )
						.setOnCancelListener( new LogonFailedListener( this ) )
						.create();
			case DIALOG_TSG_CREDENTIALS:
				LayoutInflater layoutInflater = LayoutInflater.from( this );
				View domainNameLoginView2 = layoutInflater.inflate( R.layout.credentials_dialog_view, null );

				final EditText domainEdit2 = (EditText)domainNameLoginView2.findViewById( R.id.domain_edit );
				final EditText usernameEdit2 = (EditText)domainNameLoginView2.findViewById( R.id.username_edit );
				final EditText passwordEdit2 = (EditText)domainNameLoginView2.findViewById( R.id.password_edit );

				// The gateway dialog reuses the credentials layout but prefills the gateway domain
				// and user name.
				domainEdit2.setText( sessionParameters.mTsgDomain );
				usernameEdit2.setText( sessionParameters.mTsgUserName );
				return new AlertDialog.Builder( this )
						.setTitle( R.string.tsg_credentials_dialog_title )
						.setView( domainNameLoginView2 )
						.setPositiveButton( android.R.string.ok, new ConnectDialogClickListener( this, domainEdit2, usernameEdit2, passwordEdit2 ) )
						.setNegativeButton( android.R.string.cancel, new FinishOnClickListener4( this ) )
						.setOnCancelListener( new CancelFinishListener( this ) )
						.create();
			case DIALOG_TSG_LOGON_FAILED:
				return new AlertDialog.Builder( this )
						.setTitle( R.string.tsg_logon_attempt_failed_dialog_title )
						.setIconAttribute( android.R.attr.alertDialogIcon )
						.setMessage( R.string.tsg_logon_attempt_failed_dialog_message )
						.setPositiveButton( android.R.string.ok, new TsgLogonFailedListener( this ) )
						.setOnCancelListener( new LogonFailedCancelListener( this ) )
						.create();
			case DIALOG_CONFIRM_DISCONNECT:
				// Cancel has no listener, so it only closes the dialog and the session continues.
				return new AlertDialog.Builder( this )
						.setMessage( R.string.disconnect_current_session_message )
						.setPositiveButton( android.R.string.ok, new CloseSessionOnClickListener( this ) )
						.setNegativeButton( android.R.string.cancel, null )
						.create();
			case DIALOG_VNC_PASSWORD:
				LayoutInflater layoutInflater3 = LayoutInflater.from( this );
				View vncPasswordView = layoutInflater3.inflate( R.layout.vnc_auth_password_dialog_view, null );

				final EditText vncPasswordEdit = (EditText)vncPasswordView.findViewById( R.id.password_edit );

				return new AlertDialog.Builder( this )
						.setTitle( R.string.vnc_auth_password_dialog_title )
						.setView( vncPasswordView )
						.setPositiveButton( android.R.string.ok, new VncPasswordConnectClickListener( this, vncPasswordEdit ) )
						.setNegativeButton( android.R.string.cancel, new FinishSessionListener( this ) )
						.setOnCancelListener( new CancelListener( this ) )
						.create();
		}
		return null;
	}

	@Override
	protected void onPrepareDialog( int id, Dialog dialog )
	{
		// Only the text-message dialog needs per-show preparation; the others keep what
		// onCreateDialog gave them.
		switch ( id )
		{
			case DIALOG_ERROR_TEXT_MESSAGE:
				( (AlertDialog)dialog ).setMessage( dialogMessage );
				break;
		}
	}

	@Override
	public final void playBeep()
	{
		// Posts a new SessionTextListener to the view's handler. The same class is used as the
		// remote assistance text listener in onCreate.
		SessionTextListener task = new SessionTextListener( this );
		sessionView.handler.post( task );

	}

	@Override
	public final void showVncPasswordDialog()
	{
		// Skipped once finishing. Otherwise the progress dialog gives way to the managed VNC
		// password dialog.
		if ( !isFinishing() )
		{
			if ( progressDialog != null && progressDialog.isShowing() )
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			showDialog( DIALOG_VNC_PASSWORD );
		}
	}

	// Rethrows a checked throwable without declaring it.
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
	{
		// The cast to T is erased, so the throwable is thrown unchanged with no wrapping. The
		// RuntimeException return type lets callers write throw sneakyThrow(...) to satisfy the
		// compiler.
		throw (T)thrown;
	}
}
