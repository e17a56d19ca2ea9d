/*
 * Builds and drives an RDP client connection. The constructor stacks X224Layer on the event queue,
 * then McsLayer, RdpSecurity, ChannelLayer, RdpLayer and LicenseLayer, links the lower layers back
 * to the ones above, and gives both McsLayer and RdpLayer one shared channel array. connectSocket
 * returns every layer to its start state, negotiateSecurity pumps eventQueue.receive until an
 * exception ends it, and onProtocolFinished stops the sound worker and the dynamic channels. The
 * input methods send nothing until ready is true. The remote assistance methods work through
 * sessionControlChannel, which exists only when remote assistance parameters were given.
 */
package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;
import com.fenreto.rdplib.CertificateManager;
import com.fenreto.rdplib.NetworkAddress;
import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ServerAutoReconnectPacket;
import com.fenreto.rdplib.filesystem.FileSystemVirtualChannel;
import com.fenreto.rdplib.licensing.LicenseLayer;
import com.fenreto.rdplib.mcs.McsLayer;
import com.fenreto.rdplib.remoteassistance.RemoteAssistanceParameters;
import com.fenreto.rdplib.remoteassistance.SessionControlChannel;
import com.fenreto.rdplib.sound.SoundVirtualChannel;
import com.fenreto.rdplib.x224.X224Layer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.security.cert.CertificateException;

import org.conscrypt.OpenSSLProvider;

public final class RdpClientEngine extends RdpClientEngine2 {
  public boolean pending;
  public boolean handled;
  public boolean scheduled;
  public boolean terminated;
  /** The remote Caps Lock state, toggled by the keyboard and set by the server's indicators. */
  public boolean fullScreen;
  /** The remote Num Lock state, toggled by the keyboard and set by the server's indicators. */
  public boolean smartSizing;
  final X224Layer x224Layer;
  final McsLayer mcsLayer;
  private final RdpSecurity transport;
  private final ChannelLayer channelLayer;
  public final RdpLayer rdpLayer;
  private final LicenseLayer licenseLayer;
  /**
   * This is a ClipboardChannel, left null unless enableClipboardRedirection is set; connectSocket
   * clears its ready flag.
   */
  private ClipboardChannel displayChannel;
  /**
   * Null unless remoteAssistanceParameters were given. isActive, isTerminated, isEncrypted and
   * sendText test for null, but setUp and cleanup need it to exist.
   */
  private RemoteAssistanceChannel sessionControlChannel;
  private DynamicChannelManager virtualChannelManager;
  /**
   * Null when no ProtocolInfo is passed; onProtocolFinished checks for this before stopping the
   * worker.
   */
  private final SoundVirtualChannel soundChannel;
  /**
   * The constructor hands this queue the X224Layer and ChannelLayer. connectSocket initializes it
   * and onProtocolFinished uninitializes it.
   */
  private final TpktLayer eventQueue;

  /**
   * Options read only by the constructor. screenWidth and screenHeight take effect only when
   * positive, and preferredBitsPerPixel and clientName are copied onto McsLayer.
   */
  public static final class ConnectionParameters {
    public NetworkAddress[] serverAddresses;
    public int supportedSecurityProtocols;
    public int networkConnectionType;
    public String username;
    public String alternateShell;
    public String domain;
    public String clientName;
    public int preferredBitsPerPixel;
    public boolean connectToConsole;
    public String workingDir;
    public String password;
    public boolean playAudioInRemoteConsole;
    public boolean disableCursorShadow;
    public boolean disableCursorBlinking;
    public boolean disableFullWindowDrag;
    public boolean disableMenuAnimations;
    public boolean disableTheming;
    public boolean disableWallpaper;
    public boolean disableFontSmoothing;
    public boolean enableClipboardRedirection;
    public int screenHeight;
    public int screenWidth;
    public RemoteAssistanceParameters remoteAssistanceParameters;
  }

  public RdpClientEngine(final ConnectionParameters parameters, final SessionActivity activity, final TpktLayer eventQueue,
      final LicenseStore licenseStore, final byte[] clientRandom, final CompressionDecoder compressionDecoder, final int bufferSize,
      final ChannelDef channelDefinition, final ServerAutoReconnectPacket servReconPacket, final ProtocolInfo protocolInfo,
      final DeviceIoDispatcher[] deviceIoHandlers, final ClipboardAccess clipboardAccess, final RdpSessionListener sessionControlListener,
      final SessionTextListener sessionTextListener, final BitmapDecoderDispatcher bitmapDecoderDispatcher, final LayerLimits layerLimits,
      final ChannelHandler.ChannelFactory audioInputLock, final HardKeyboardListener hardKeyboardListener,
      final InputChannelFactory.ChannelRegistry channelRegistry, final InputChannelFactory.ActivityHolder activityHolder,
      final RemoteFxDecoderFactory remoteFxDecoderFactory, final OpenSSLProvider openSSLProvider) throws Exception {
    super(parameters.serverAddresses, activity);
    this.eventQueue = eventQueue;
    final ResetRunnable resetRunnable = new ResetRunnable(this);
    final RefreshRunnable refreshRunnable = new RefreshRunnable(this);
    final ResetTask resetTask = new ResetTask(this);
    this.x224Layer = new X224Layer(eventQueue, resetRunnable, refreshRunnable, resetTask, parameters.supportedSecurityProtocols, parameters.domain, parameters.username, parameters.password, parameters.clientName, openSSLProvider);
    // The queue and X224Layer refer to each other, so the queue is pointed at the layer as soon as
    // the layer exists.
    eventQueue.setX224Layer(x224Layer);
    this.mcsLayer = new McsLayer(x224Layer, bufferSize, parameters.connectToConsole, parameters.networkConnectionType);
    // Each lower layer is built before the one above it, so its back-link is set afterwards by
    // field assignment; securityLayer, rdpLayer and licenseLayer follow the same pattern.
    x224Layer.mcsLayer = mcsLayer;
    this.transport = new RdpSecurity(mcsLayer);
    channelLayer = new ChannelLayer(transport, compressionDecoder, eventQueue);
    eventQueue.setEventHandler(channelLayer);
    mcsLayer.securityLayer = transport;
    this.rdpLayer = new RdpLayer(this, transport, channelLayer, compressionDecoder, bufferSize, channelDefinition,
                 servReconPacket, parameters.playAudioInRemoteConsole, parameters.disableCursorShadow, parameters.disableCursorBlinking,
                 parameters.disableFullWindowDrag, parameters.disableMenuAnimations, parameters.disableTheming, parameters.disableWallpaper,
                 !parameters.disableFontSmoothing, bitmapDecoderDispatcher, layerLimits, remoteFxDecoderFactory);
    transport.rdpLayer = rdpLayer;
    // ChannelLayer holds RdpLayer only through a WeakReference, so that link alone does not keep
    // RdpLayer reachable.
    channelLayer.rdpLayerRef = new WeakReference<RdpLayer>(rdpLayer);
    if (layerLimits != null) {
      // Created before the channel list so that the same RailChannel is stored on layerLimits and
      // then added to the list below.
      layerLimits.railChannel = new RailChannel(rdpLayer, compressionDecoder, layerLimits);
    }
    // The adds below fix the channel order: file system first, then the optional sound channel and
    // RailChannel, then the dynamic channel manager, then the optional clipboard and remote
    // assistance channels, and ControlVirtualChannel last. The array passed to McsLayer keeps this
    // order.
    final List<VirtualChannel> vcList = new ArrayList<VirtualChannel>();
    vcList.add(new FileSystemVirtualChannel(rdpLayer, compressionDecoder, deviceIoHandlers));
    if (protocolInfo != null) {
      soundChannel = new SoundVirtualChannel(rdpLayer, compressionDecoder, protocolInfo);
      vcList.add(soundChannel);
    } else {
      soundChannel = null;
    }
    if (layerLimits != null) {
      vcList.add(layerLimits.railChannel);
    }
    virtualChannelManager = new DynamicChannelManager(rdpLayer, compressionDecoder);
    if (audioInputLock != null) {
      final ChannelDescriptor descriptor = new AudioInputChannelFactory(audioInputLock);
      // Factories are keyed by their upper-cased name, so any lookup in channelsById must use
      // upper-case keys.
      virtualChannelManager.channelsById.put(descriptor.getName().toUpperCase(), descriptor);
    }
    if (channelRegistry != null) {
      final ChannelDescriptor inputDescriptor = new InputChannelFactory(channelRegistry, activityHolder);
      virtualChannelManager.channelsById.put(inputDescriptor.getName().toUpperCase(), inputDescriptor);
    }
    vcList.add(virtualChannelManager);
    if (parameters.enableClipboardRedirection) {
      displayChannel = new ClipboardChannel(rdpLayer, compressionDecoder, clipboardAccess);
      vcList.add(displayChannel);
    }
    if (parameters.remoteAssistanceParameters != null) {
      this.sessionControlChannel = new RemoteAssistanceChannel(rdpLayer, compressionDecoder, parameters.remoteAssistanceParameters, sessionControlListener, sessionTextListener);
      vcList.add(sessionControlChannel);
    }
    vcList.add(new ControlVirtualChannel(rdpLayer, compressionDecoder, hardKeyboardListener));
    mcsLayer.channels = vcList.toArray(new VirtualChannel[0]);
    // RdpLayer and McsLayer share one array, so both see the same channel instances in the same
    // order.
    rdpLayer.channels = mcsLayer.channels;
    // This sets mcsLayer.bufferSize (the colour depth) from parameters.preferredBitsPerPixel, which
    // differs from the bufferSize argument (the keyboard layout) passed to the McsLayer constructor.
    mcsLayer.bufferSize = parameters.preferredBitsPerPixel;
    // clientName is held in mcsLayer.lastError and read back a few lines down as the license
    // productId, so this assignment must come first.
    mcsLayer.lastError = parameters.clientName;

    licenseLayer = new LicenseLayer(transport, licenseStore, clientRandom);
    licenseLayer.companyName = parameters.username;
    licenseLayer.productId = mcsLayer.lastError;
    transport.licenseLayer = licenseLayer;
    rdpLayer.username = parameters.username;
    rdpLayer.alternateShell = parameters.alternateShell;
    rdpLayer.domain = parameters.domain;
    rdpLayer.workingDir = parameters.workingDir;
    rdpLayer.password = parameters.password;
    // pendingLength receives the screen width and securityFlags the height. A value of zero or
    // less leaves the McsLayer field unchanged, for scrollViewport to fill in later.
    if (parameters.screenWidth > 0) {
      mcsLayer.pendingLength = parameters.screenWidth;
    }
    if (parameters.screenHeight > 0) {
      mcsLayer.securityFlags = parameters.screenHeight;
    }
  }

  /**
   * Adopts the viewport size only while either stored dimension is still zero, and then overwrites
   * both. It then calls disconnect, which starts the protocol once both values are positive.
   * Example: no screen size was given and the viewport is 1280 by 720, so pendingLength becomes
   * 1280, securityFlags becomes 720 and the connection starts; later calls change nothing here.
   */
  @Override
  public void scrollViewport(int pendingLength, int securityFlags) {
    super.scrollViewport(pendingLength, securityFlags);
    if (mcsLayer.pendingLength == 0 || mcsLayer.securityFlags == 0) {
      mcsLayer.pendingLength = pendingLength;
      mcsLayer.securityFlags = securityFlags;
      disconnect();
    }
  }
  /**
   * Starts (or re-starts) the protocol after the viewport has been changed
   */
  @Override
  public void disconnect() {
    // Does nothing while running is true, or until both pendingLength and securityFlags are
    // positive.
    if (!running && mcsLayer.pendingLength > 0 && mcsLayer.securityFlags > 0) {
      activity.showConnectingProgress();
      startProtocolThread();
    }
  }

  /**
   * Connects again after the server refused the requested security protocols; the X.224 layer has
   * already lowered them to standard RDP security.
   */
  public void reset() {
    // Clearing ready makes every input method below return early without sending anything.
    ready = false;
    running = false;
    activity.showConnectingProgress();
    startProtocolThread();
  }

  /**
   * Restarts the connection from a redirection packet. run either stores a cookie on X224Layer or
   * replaces the engine's addresses, then starts a new protocol thread.
   */
  public final class ServerRedirectRunnable implements Runnable {
    private RdpClientEngine engine = RdpClientEngine.this;

    private final ChallengeMessage serverRedirectionPacket;

    public ServerRedirectRunnable(final ChallengeMessage serverRedirectionPacket) {
      this.serverRedirectionPacket = serverRedirectionPacket;
    }

    @Override
    public final void run() {
      if (AppGlobals.debugEnabled) {
        System.out.println("Entering RdpClientEngine.ServerRedirectRunnable.run" + ", mServerRedirectionPacket.mTargetNetAddress="
            + serverRedirectionPacket.domainName);
      }
      engine.ready = false;
      engine.running = false;
      // With a challenge but no domainName, the address list stays as it is and the challenge
      // bytes become the X.224 cookie. Every other case rebuilds the address list and leaves the
      // cookie untouched.
      if (serverRedirectionPacket.serverChallenge != null && serverRedirectionPacket.domainName == null) {
        engine.x224Layer.cookie = serverRedirectionPacket.serverChallenge;
        // The cookie was just set from a non-null array, so this always takes that array's length.
        engine.x224Layer.cookieLength = engine.x224Layer.cookie != null ? engine.x224Layer.cookie.length : 0;
      }
      else {
        // The list holds domainName first, then each nameList entry that differs from domainName
        // ignoring case, then targetInfoField and extraField, all on port 3389. Example:
        // domainName "a" and nameList {"A", "b"} give a and b.
        final List<NetworkAddress> addressList = new ArrayList<NetworkAddress>();
        if (serverRedirectionPacket.domainName != null) {
          addressList.add(new NetworkAddress(serverRedirectionPacket.domainName, 3389));
        }
        if (serverRedirectionPacket.nameList != null) {
          for (final String address : serverRedirectionPacket.nameList) {
            if (serverRedirectionPacket.domainName == null || !address.equalsIgnoreCase(serverRedirectionPacket.domainName)) {
              addressList.add(new NetworkAddress(address, 3389));
            }
          }
        }
        if (serverRedirectionPacket.targetInfoField != null) {
          addressList.add(new NetworkAddress(serverRedirectionPacket.targetInfoField, 3389));
        }
        if (serverRedirectionPacket.extraField != null) {
          addressList.add(new NetworkAddress(serverRedirectionPacket.extraField, 3389));
        }
        // An empty list keeps the engine's previous addresses rather than leaving it with none.
        if (addressList.size() > 0) {
          engine.addresses = addressList.toArray(new NetworkAddress[0]);
        }
      }
      // These McsLayer fields are set before startProtocolThread, so the new thread starts with
      // them already in place.
      engine.mcsLayer.connected = true;
      engine.mcsLayer.pduCount = serverRedirectionPacket.offset;
      engine.activity.showConnectingProgress();
      engine.startProtocolThread();
    }

  }

  /**
   * Runs before every connection attempt, including after a redirect. It returns every layer to
   * INITIAL, restarts the encrypt and decrypt counters at 0 and the drawing order state, and clears
   * the update handler and header version.
   */
  @Override
  public void connectSocket() throws RdplibException, IOException, InterruptedException {
    // Exists only with clipboard redirection; its ready flag is cleared inside a synchronized
    // block on that flag.
    if (displayChannel != null) {
      synchronized (displayChannel.ready) {
        displayChannel.ready = false;
      }
    }
    x224Layer.state = X224Layer.State.INITIAL;
    mcsLayer.state = McsLayer.State.INITIAL;
    transport.encryptCount = 0;
    transport.decryptCount = 0;
    licenseLayer.state = LicenseLayer.State.INITIAL;
    channelLayer.reset();
    rdpLayer.state = RdpLayer.State.INITIAL;
    rdpLayer.activated = false;
    rdpLayer.confirmed = false;
    rdpLayer.resetOrderState();
    HeaderCodec.resetVersion();
    // The queue is initialized last, after every layer is back in its start state;
    // onProtocolFinished undoes this with uninitialize.
    eventQueue.initialize();
  }

  @Override
  public void negotiateSecurity() throws RdplibException, IOException, InterruptedException, InvalidKeyException, KeyManagementException,
      NoSuchAlgorithmException, CertificateException {
    // Never returns normally. Each pass lets eventQueue.receive handle incoming data, and the loop
    // ends only when a call throws.
    while (true) {
      eventQueue.receive();
    }
  }

  @Override
  public void onProtocolFinished() {
    // Audio outputs are closed first. The worker is then interrupted and marked not running before
    // the join, so a worker blocked in a wait can end. If the join is interrupted, the stack trace
    // is printed and the state is still reset to INITIAL.
    if (soundChannel != null) {
      if (soundChannel.decoders != null) {
        for (final AudioOutput audioOutput : soundChannel.decoders) {
          audioOutput.close();
        }
      }
      soundChannel.worker.interrupt();
      soundChannel.running = false;
      try {
        soundChannel.worker.join();
      } catch (final InterruptedException exception) {
        (exception).printStackTrace();
      }
      soundChannel.state = SoundVirtualChannel.State.INITIAL;
    }
    if (virtualChannelManager != null) {
      // Each open dynamic channel handler is reset and the name map emptied. The factories that
      // the constructor put in channelsById remain for the next connection.
      for (final TaggedValue2 handler : (Collection<TaggedValue2>) virtualChannelManager.channelsByName.values()) {
        handler.reset();
      }
      virtualChannelManager.channelsByName.clear();
    }
    eventQueue.uninitialize();
  }

  @Override
  public CertificateManager.CertificateError getCertificateError() {
    return eventQueue.getCertificateError();
  }
  /**
   * Sends a pointer event at the current pointer position with flags 0x1000, plus 0x8000 when
   * enabled is true: 0x9000 for true and 0x1000 for false.
   */
  @Override
  public void setCursorVisible(boolean enabled) throws RdplibException {
    if (!ready) {
      return;
    }
    final Point position = eventHandler.getPosition();
    final int flags = (enabled ? 32768 : 0) | 0x1000;
    // fastPathInputEnabled picks the encoding. A fast-path event is dropped unless RdpLayer is
    // RUNNING, with no slow-path fallback, while the slow path sends without checking RdpLayer's
    // state.
    if (rdpLayer.fastPathInputEnabled) {
      final FastPathMouseEvent event = new FastPathMouseEvent();
      event.x = position.x;
      event.y = position.y;
      event.flags = flags;
      if (RdpLayer.State.RUNNING == rdpLayer.state) {
        final FastPathInputEvent[] events = {event};
        rdpLayer.fastPathOutput.send(events);
      }
      return;
    }
    rdpLayer.sendInputEvent(new PointerEvent(position.x, position.y, flags));
  }
  /**
   * Same pattern with 0x2000: true sends 0xA000 and false sends 0x2000.
   */
  @Override
  public void setNetworkEnabled(boolean enabled) throws RdplibException {
    if (!ready) {
      return;
    }
    final Point position = eventHandler.getPosition();
    final int flags = (enabled ? 32768 : 0) | 0x2000;
    if (rdpLayer.fastPathInputEnabled) {
      final FastPathMouseEvent event = new FastPathMouseEvent();
      event.x = position.x;
      event.y = position.y;
      event.flags = flags;
      if (RdpLayer.State.RUNNING == rdpLayer.state) {
        final FastPathInputEvent[] events = {event};
        rdpLayer.fastPathOutput.send(events);
      }
      return;
    }
    rdpLayer.sendInputEvent(new PointerEvent(position.x, position.y, flags));
  }
  /**
   * Same pattern with 0x4000: true sends 0xC000 and false sends 0x4000.
   */
  @Override
  public void setCompression(boolean enabled) throws RdplibException {
    if (!ready) {
      return;
    }
    final Point position = eventHandler.getPosition();
    final int flags = (enabled ? 32768 : 0) | 0x4000;
    if (rdpLayer.fastPathInputEnabled) {
      final FastPathMouseEvent event = new FastPathMouseEvent();
      event.x = position.x;
      event.y = position.y;
      event.flags = flags;
      if (RdpLayer.State.RUNNING == rdpLayer.state) {
        final FastPathInputEvent[] events = {event};
        rdpLayer.fastPathOutput.send(events);
      }
      return;
    }
    rdpLayer.sendInputEvent(new PointerEvent(position.x, position.y, flags));
  }
  /**
   * Sends a pointer event at 0,0. Example: key 120 gives flags 0x278, and key -120 gives 0x388,
   * because -120 & 0xff is 136 (0x88).
   */
  @Override
  public void sendKeyCode(int key) throws RdplibException {
    if (!ready) {
      return;
    }
    // negative values set the extra 0x100 flag; only the low byte is sent as the amount
    final int flags = (key < 0 ? 768 : 512) | key & 0xff;
    if (rdpLayer.fastPathInputEnabled) {
      final FastPathMouseEvent event = new FastPathMouseEvent();
      event.x = 0;
      event.y = 0;
      event.flags = flags;
      if (RdpLayer.State.RUNNING == rdpLayer.state) {
        final FastPathInputEvent[] events = {event};
        rdpLayer.fastPathOutput.send(events);
      }
      return;
    }
    rdpLayer.sendInputEvent(new PointerEvent(0, 0, flags));
  }
  /**
   * distance is the key code and key carries flag bits. The fast path keeps only some of those
   * bits: 0x8000 sets bit 1, and 0x100 or 0x200 both set bit 2, so key 0x8100 gives flags 3. The
   * slow path hands key to KeyboardEvent unchanged.
   */
  public void sendKeyEvent(int distance, int key) throws RdplibException {
    if (!ready) {
      return;
    }
    if (rdpLayer.fastPathInputEnabled) {
      final FastPathKeyboardEvent event = new FastPathKeyboardEvent();
      event.keyCode = distance;
      event.flags = 0;
      if (0 != (0x8000 & key)) {
        event.flags |= 1;
      }
      if (0 != (key & 0x100)) {
        event.flags |= 2;
      }
      if (0 != (key & 0x200)) {
        event.flags |= 2;
      }
      if (RdpLayer.State.RUNNING == rdpLayer.state) {
        final FastPathInputEvent[] events = {event};
        rdpLayer.fastPathOutput.send(events);
      }
      return;
    }
    rdpLayer.sendInputEvent(new KeyboardEvent(distance, key));
  }
  /**
   * colorDepth is sent as the event's value, through FastPathValueEvent or ValueEvent, with the
   * same ready and RUNNING checks as the other input methods.
   */
  public void sendUnicode(int colorDepth) throws RdplibException {
    if (!ready) {
      return;
    }
    if (rdpLayer.fastPathInputEnabled) {
      final FastPathValueEvent event = new FastPathValueEvent();
      event.value = colorDepth;
      if (RdpLayer.State.RUNNING == rdpLayer.state) {
        final FastPathInputEvent[] events = {event};
        rdpLayer.fastPathOutput.send(events);
      }
      return;
    }
    rdpLayer.sendInputEvent(new ValueEvent(colorDepth));
  }
  /**
   * Sends flag 2048 at the given coordinates rather than at the stored pointer position.
   */
  @Override
  public void sendMouseEvent(Point coordinates) throws RdplibException {
    if (ready) {
      if (rdpLayer.fastPathInputEnabled) {
        final FastPathMouseEvent event = new FastPathMouseEvent();
        event.x = coordinates.x;
        event.y = coordinates.y;
        event.flags = 2048;
        if (RdpLayer.State.RUNNING == rdpLayer.state) {
          final FastPathInputEvent[] events = {event};
          rdpLayer.fastPathOutput.send(events);
        }
        return;
      }
      rdpLayer.sendInputEvent(new PointerEvent(coordinates.x, coordinates.y, 2048));
    }
  }
  /**
   * Only X224Layer's credentials are replaced. The user name, domain and password that the
   * constructor copied to RdpLayer and LicenseLayer stay as they were.
   */
  @Override
  public void login(String domain, String userName, String password) {
    x224Layer.domain = domain;
    x224Layer.userName = userName;
    x224Layer.password = password;
  }
  /**
   * True when remote assistance exists, its control handler is ready, and control is not currently
   * held (state other than CONTROLLING).
   */
  @Override
  public boolean isActive() {
    return sessionControlChannel != null && sessionControlChannel.controlHandler.isReady()
        && sessionControlChannel.sessionControl.state != SessionControlChannel.ControlState.CONTROLLING;
  }
  /**
   * Acts only from INITIAL. It sends a RequestControlCommand on channel "71" and records
   * REQUEST_CONTROL_SENT, so repeat calls send nothing until the state changes elsewhere.
   */
  @Override
  public void setUp() {
    final SessionControlChannel channel = sessionControlChannel.sessionControl;
    if (channel.state == SessionControlChannel.ControlState.INITIAL) {
      final ControlMessage message = new RequestControlCommand();
      final GrowableByteBuffer buffer = new GrowableByteBuffer(128);
      final int length = message.write(buffer);
      channel.channel.sendMessage("71", buffer, length, length + 0);
      channel.state = SessionControlChannel.ControlState.REQUEST_CONTROL_SENT;
    }
  }
  /**
   * Acts only while CONTROLLING. It sends an EndControlCommand on "71" and returns to INITIAL at
   * once, without waiting for a reply.
   */
  @Override
  public void cleanup() {
    final SessionControlChannel channel = sessionControlChannel.sessionControl;
    if (channel.state == SessionControlChannel.ControlState.CONTROLLING) {
      final ControlMessage message = new EndControlCommand();
      final GrowableByteBuffer buffer = new GrowableByteBuffer(128);
      final int length = message.write(buffer);
      channel.channel.sendMessage("71", buffer, length, length + 0);
      channel.state = SessionControlChannel.ControlState.INITIAL;
    }
  }
  /**
   * True exactly while control is held, which is the opposite of isActive's last condition.
   */
  @Override
  public boolean isTerminated() {
    return sessionControlChannel != null && sessionControlChannel.sessionControl.state == SessionControlChannel.ControlState.CONTROLLING;
  }
  /**
   * Same as isActive, without the CONTROLLING condition.
   */
  @Override
  public boolean isEncrypted() {
    return sessionControlChannel != null && sessionControlChannel.controlHandler.isReady();
  }
  /**
   * Does nothing without remote assistance. Otherwise TextMessage.write encodes the text, and the
   * bytes go out on the chat channel under "70".
   */
  @Override
  public void sendText(String text) {
    if (sessionControlChannel != null) {
      final ChatChannel chatChannel = sessionControlChannel.chatChannel;
      final GrowableByteBuffer buffer = new GrowableByteBuffer(128);
      final int length = TextMessage.write(buffer, text);
      chatChannel.channel.sendMessage("70", buffer, length, length + 0);
    }
  }

  @Override
  public void setServerName(String serverName) {
    throw new RuntimeException();
  }

}
