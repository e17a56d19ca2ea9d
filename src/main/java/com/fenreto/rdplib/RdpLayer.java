package com.fenreto.rdplib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import unnamed.AppGlobals;
import unnamed.BitmapCacheCapabilities;
import unnamed.CachedIconWindowWndAltSecOrder;
import unnamed.BitmapCacheRevisionHandler;
import unnamed.BitmapDecoder;
import unnamed.BitmapDecoderDispatcher;
import unnamed.BitmapHeader;
import unnamed.BitmapSurfaceRenderer;
import unnamed.CacheEntryList;
import unnamed.CachedBrush;
import unnamed.ChallengeMessage;
import unnamed.ChangeSetReader;
import unnamed.ChannelDef;
import unnamed.ChannelLayer;
import unnamed.ChannelTablePdu;
import unnamed.ClientInfoPacket;
import unnamed.CompactUnsignedInt;
import unnamed.CompressionDecoder;
import unnamed.ContextFlagReader;
import unnamed.ControlCapability;
import unnamed.ControlPdu;
import unnamed.CoordField;
import unnamed.DecoderProvider;
import unnamed.DesktopWindowOrder;
import unnamed.DisconnectReasonListener;
import unnamed.FieldSetDecoder;
import unnamed.GeneralCapability;
import unnamed.GlyphCache;
import unnamed.GlyphIndexOrder;
import unnamed.GrowableByteBuffer;
import unnamed.IconWindowOrder;
import unnamed.IntFieldHandler;
import unnamed.IntRect;
import unnamed.KeyboardEvent;
import unnamed.LayerHandler2;
import unnamed.LayerLimits;
import unnamed.NewOrExistingWindowOrder;
import unnamed.NotifyWindowAltSecOrder;
import unnamed.OptionalFieldsDecoder;
import unnamed.OptionalFieldsReader;
import unnamed.OrderFieldReader;
import unnamed.PacketFieldsReader;
import unnamed.PixelBlockTable;
import unnamed.PixelConverter;
import unnamed.PointerEvent;
import unnamed.PointerInfo;
import unnamed.RdpClientEngine;
import unnamed.RdpPaddingPacket;
import unnamed.RdpSecurity;
import unnamed.RdpSecuritySettings;
import unnamed.ReceivingBuffer;
import unnamed.RecordTable;
import unnamed.RemoteAppCapability;
import unnamed.RemoteAppExtension;
import unnamed.RemoteFxDecoderFactory;
import unnamed.RemoteFxLayer;
import unnamed.SampleProcessor;
import unnamed.SessionFlagsExtension;
import unnamed.ShortFieldHandler;
import unnamed.StreamSurfaceBitsCommand;
import unnamed.SupportCapability;
import unnamed.ValueEvent;
import unnamed.ValuePdu2;
import unnamed.VirtualChannel;

/**
 * The RDP layer above RDP security (MS-RDPBCGR): Client Info, the capability exchange, the
 * connection finalization, the share data PDUs with their updates, drawing orders (MS-RDPEGDI),
 * pointers, slow-path input and the hand-over of virtual channel data.
 */
public final class RdpLayer {

	public enum State {
		INITIAL, NEGOTIATION, RUNNING
	}

	// share control PDU types
	private static final int PDUTYPE_DEMANDACTIVEPDU = 0x1;
	private static final int PDUTYPE_CONFIRMACTIVEPDU = 0x3;
	private static final int PDUTYPE_DEACTIVATEALLPDU = 0x6;
	private static final int PDUTYPE_DATAPDU = 0x7;
	private static final int PDUTYPE_SERVER_REDIR_PKT = 0xA;

	// share data PDU types
	private static final int PDUTYPE2_UPDATE = 0x02;
	private static final int PDUTYPE2_CONTROL = 0x14;
	private static final int PDUTYPE2_POINTER = 0x1B;
	private static final int PDUTYPE2_INPUT = 0x1C;
	private static final int PDUTYPE2_SYNCHRONIZE = 0x1F;
	private static final int PDUTYPE2_PLAY_SOUND = 0x22;
	private static final int PDUTYPE2_SHUTDOWN_DENIED = 0x25;
	private static final int PDUTYPE2_SAVE_SESSION_INFO = 0x26;
	private static final int PDUTYPE2_FONTLIST = 0x27;
	private static final int PDUTYPE2_FONTMAP = 0x28;
	private static final int PDUTYPE2_SET_KEYBOARD_INDICATORS = 0x29;
	private static final int PDUTYPE2_SET_ERROR_INFO_PDU = 0x2F;

	private static final int CTRLACTION_REQUEST_CONTROL = 0x1;
	private static final int CTRLACTION_COOPERATE = 0x4;

	private static final int SEC_INFO_PKT = 0x40;

	// fast-path update codes (MS-RDPBCGR 2.2.9.1.2.1)
	public static final int FASTPATH_UPDATETYPE_ORDERS = 0x0;
	public static final int FASTPATH_UPDATETYPE_BITMAP = 0x1;
	public static final int FASTPATH_UPDATETYPE_PALETTE = 0x2;
	public static final int FASTPATH_UPDATETYPE_SYNCHRONIZE = 0x3;
	public static final int FASTPATH_UPDATETYPE_SURFCMDS = 0x4;
	public static final int FASTPATH_UPDATETYPE_PTR_NULL = 0x5;
	public static final int FASTPATH_UPDATETYPE_PTR_DEFAULT = 0x6;
	public static final int FASTPATH_UPDATETYPE_PTR_POSITION = 0x8;
	public static final int FASTPATH_UPDATETYPE_COLOR = 0x9;
	public static final int FASTPATH_UPDATETYPE_CACHED = 0xA;
	public static final int FASTPATH_UPDATETYPE_POINTER = 0xB;

	// primary drawing orders (MS-RDPEGDI 2.2.2.2.1.1.2)
	private static final int TS_STANDARD = 0x01;
	private static final int TS_SECONDARY = 0x02;
	private static final int TS_BOUNDS = 0x04;
	private static final int TS_TYPE_CHANGE = 0x08;
	private static final int TS_DELTA_COORDINATES = 0x10;
	private static final int TS_ZERO_BOUNDS_DELTAS = 0x20;
	private static final int TS_ZERO_FIELD_BYTE_BIT0 = 0x40;
	private static final int TS_ZERO_FIELD_BYTE_BIT1 = 0x80;

	private static final int TS_ENC_DSTBLT_ORDER = 0x00;
	private static final int TS_ENC_PATBLT_ORDER = 0x01;
	private static final int TS_ENC_SCRBLT_ORDER = 0x02;
	private static final int TS_ENC_LINETO_ORDER = 0x09;
	private static final int TS_ENC_OPAQUERECT_ORDER = 0x0A;
	private static final int TS_ENC_SAVEBITMAP_ORDER = 0x0B;
	private static final int TS_ENC_MEMBLT_ORDER = 0x0D;
	private static final int TS_ENC_POLYLINE_ORDER = 0x16;
	private static final int TS_ENC_INDEX_ORDER = 0x1B;

	// secondary drawing orders
	private static final int TS_CACHE_COLOR_TABLE = 0x01;
	private static final int TS_CACHE_GLYPH = 0x03;
	private static final int TS_CACHE_BITMAP_UNCOMPRESSED_REV2 = 0x04;
	private static final int TS_CACHE_BITMAP_COMPRESSED_REV2 = 0x05;

	// TS_ORDER_CAPABILITYSET orderSupport indexes of the orders handled here
	private static final int[] SUPPORTED_ORDERS = { 0x00 /* DSTBLT */, 0x01 /* PATBLT, OPAQUERECT */, 0x02 /* SCRBLT */,
			0x03 /* MEMBLT */, 0x08 /* LINETO */, 0x0B /* SAVEBITMAP */, 0x16 /* POLYLINE */, 0x1B /* GLYPH_INDEX */ };

	public State state = State.INITIAL;
	public boolean activated = false;
	public boolean confirmed = false;

	public final RdpClientEngine engine;
	private final RdpSecurity security;
	/**
	 * Sends fast-path input.
	 */
	public final ChannelLayer fastPathOutput;
	private final CompressionDecoder compressionDecoder;
	private final int keyboardLayout;
	private final ChannelDef timeZone;
	private final ServerAutoReconnectPacket autoReconnectPacket;
	private final boolean playAudioInRemoteConsole;
	private final boolean disableCursorShadow;
	private final boolean disableCursorBlinking;
	private final boolean disableFullWindowDrag;
	private final boolean disableMenuAnimations;
	private final boolean disableTheming;
	private final boolean disableWallpaper;
	private final boolean enableFontSmoothing;

	/**
	 * The auto-reconnect cookie the server gave in this session (Save Session Info PDU).
	 */
	public ServerAutoReconnectPacket clientInfo = null;

	public VirtualChannel[] channels = null;

	public String username;
	public String domain;
	public String password;
	public String alternateShell;
	public String workingDir;

	public BitmapSurfaceRenderer renderer = null;
	/**
	 * The current pointer shape; null hides the pointer.
	 */
	public BitmapDecoder lastBitmap = null;
	private final BitmapDecoder[] pointerCache = new BitmapDecoder[32];

	public boolean fastPathInputEnabled = false;
	public boolean flag04Enabled = false;
	public boolean flag10Enabled = false;

	// set by the server's capability sets
	public boolean suppressOutput;
	public boolean suppressDisplay;
	public boolean fastPathOutputSupported;
	public boolean bitmapCache;
	public boolean bitmapCompression;
	public boolean sendMouseMotion;
	public boolean useDesktopComposition;
	public int desktopWidth;
	public int desktopHeight;
	public int preferredBitsPerPixel;
	public boolean desktopResizeAllowed;
	public boolean allowDynamicColorFidelity;
	public boolean allowColorSubsampling;
	public boolean allowSkipAlpha;
	public boolean bitmapCacheRev2Supported;
	public boolean sessionFlag2Enabled;
	public boolean remoteAppCapsReceived;
	public final LayerLimits remoteAppLimits;
	public int serverCapabilityFlags;
	public boolean fastPathEnabled;
	public int pendingLimit;
	public int multifragmentMaxRequestSize;
	public HashMap<Integer, RemoteFxLayer> codecHandlers = new HashMap<Integer, RemoteFxLayer>();

	// codecs
	public int[] decodeBuffer = null;
	public final BitmapDecoderDispatcher bitmapDecoder;
	public int[] palette = new int[256];
	public final DecoderProvider decoderProvider;

	private int shareId = 0;
	private int errorInfo = 0;

	// drawing order state: the fields of an order keep their values for the next order of its type
	private int orderType = TS_ENC_PATBLT_ORDER;
	private OrderFieldReader bounds = new OrderFieldReader();
	private OptionalFieldsReader dstBlt = new OptionalFieldsReader();
	private OptionalFieldsDecoder patBlt = new OptionalFieldsDecoder();
	private PacketFieldsReader scrBlt = new PacketFieldsReader();
	private OptionalFieldsReader opaqueRect = new OptionalFieldsReader();
	private ContextFlagReader lineTo = new ContextFlagReader();
	private ChangeSetReader saveBitmap = new ChangeSetReader();
	private GlyphIndexOrder glyphIndex = new GlyphIndexOrder();
	private FieldSetDecoder polyline = new FieldSetDecoder();
	private CoordField[] memBlt = { new CoordField(), new CoordField(), new CoordField(), new CoordField(),
			new CoordField(), new CoordField() };
	private int memBltCacheId = 0;
	private int memBltRop = 0;
	private int memBltCacheIndex = 0;

	/**
	 * The server encodes the orders of each connection against a new order state, as the fields
	 * above start: so does the client (the engine calls this before every connection).
	 */
	public final void resetOrderState() {
		orderType = TS_ENC_PATBLT_ORDER;
		bounds = new OrderFieldReader();
		dstBlt = new OptionalFieldsReader();
		patBlt = new OptionalFieldsDecoder();
		scrBlt = new PacketFieldsReader();
		opaqueRect = new OptionalFieldsReader();
		lineTo = new ContextFlagReader();
		saveBitmap = new ChangeSetReader();
		glyphIndex = new GlyphIndexOrder();
		polyline = new FieldSetDecoder();
		memBlt = new CoordField[] { new CoordField(), new CoordField(), new CoordField(), new CoordField(), new CoordField(),
				new CoordField() };
		memBltCacheId = 0;
		memBltRop = 0;
		memBltCacheIndex = 0;
	}

	// caches advertised in Confirm Active
	private final PixelBlockTable[] bitmapCaches = { new PixelBlockTable(), new PixelBlockTable(), new PixelBlockTable() };
	private final GlyphCache[] glyphCaches = { new GlyphCache(254, 4), new GlyphCache(254, 4), new GlyphCache(254, 8),
			new GlyphCache(254, 8), new GlyphCache(254, 16), new GlyphCache(254, 32), new GlyphCache(254, 64),
			new GlyphCache(254, 128), new GlyphCache(254, 256), new GlyphCache(64, 2048) };
	private final RecordTable fragmentCache = new RecordTable();
	private final int[][] colorTables = new int[6][];
	private final CachedBrush[] brushCache = new CachedBrush[0];

	public RdpLayer(RdpClientEngine engine, RdpSecurity security, ChannelLayer channelLayer, CompressionDecoder compressionDecoder,
			int keyboardLayout, ChannelDef timeZone, ServerAutoReconnectPacket autoReconnectPacket, boolean playAudioInRemoteConsole,
			boolean disableCursorShadow, boolean disableCursorBlinking, boolean disableFullWindowDrag, boolean disableMenuAnimations,
			boolean disableTheming, boolean disableWallpaper, boolean enableFontSmoothing, BitmapDecoderDispatcher bitmapDecoder,
			LayerLimits remoteAppLimits, RemoteFxDecoderFactory remoteFxDecoderFactory) {
		this.engine = engine;
		this.security = security;
		this.fastPathOutput = channelLayer;
		this.compressionDecoder = compressionDecoder;
		this.keyboardLayout = keyboardLayout;
		this.timeZone = timeZone;
		this.autoReconnectPacket = autoReconnectPacket;
		this.clientInfo = autoReconnectPacket;
		this.playAudioInRemoteConsole = playAudioInRemoteConsole;
		this.disableCursorShadow = disableCursorShadow;
		this.disableCursorBlinking = disableCursorBlinking;
		this.disableFullWindowDrag = disableFullWindowDrag;
		this.disableMenuAnimations = disableMenuAnimations;
		this.disableTheming = disableTheming;
		this.disableWallpaper = disableWallpaper;
		this.enableFontSmoothing = enableFontSmoothing;
		this.bitmapDecoder = bitmapDecoder;
		this.remoteAppLimits = remoteAppLimits;
		this.decoderProvider = remoteFxDecoderFactory;
	}

	// ---------------------------------------------------------------------------------------
	// little-endian reads

	private static int u8(ReceivingBuffer r, int pos) {
		return r.buffer.get(pos) & 0xff;
	}

	private static int u16(ReceivingBuffer r, int pos) {
		r.buffer.order(ByteOrder.LITTLE_ENDIAN);
		return r.buffer.getShort(pos) & 0xffff;
	}

	private static int u32(ReceivingBuffer r, int pos) {
		r.buffer.order(ByteOrder.LITTLE_ENDIAN);
		return r.buffer.getInt(pos);
	}

	// forward writes into a byte stream, later copied to the end of a GrowableByteBuffer

	private static void w16(ByteArrayOutputStream out, int v) {
		out.write(v & 0xff);
		out.write((v >> 8) & 0xff);
	}

	private static void w32(ByteArrayOutputStream out, int v) {
		w16(out, v);
		w16(out, v >>> 16);
	}

	private static byte[] unicode(String s) {
		try {
			return (s == null ? "" : s).getBytes("UTF-16LE");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes s as UTF-16LE into exactly size bytes, cut to leave a terminating zero.
	 */
	private static void wFixedUnicode(ByteArrayOutputStream out, String s, int size) {
		byte[] b = unicode(s);
		int n = Math.min(b.length, size - 2);
		out.write(b, 0, n);
		for (int i = n; i < size; i++) {
			out.write(0);
		}
	}

	private static GrowableByteBuffer toBuffer(byte[] data, int headroom) {
		GrowableByteBuffer buffer = new GrowableByteBuffer(data.length + headroom);
		buffer.putBytes(data.length, data);
		return buffer;
	}

	// ---------------------------------------------------------------------------------------
	// Client Info PDU

	/**
	 * Sends the Client Info PDU (MS-RDPBCGR 2.2.1.11) with the extended info and, when the
	 * previous session left a cookie, the auto-reconnect verifier.
	 */
	public final void connect() {
		ByteArrayOutputStream out = new ByteArrayOutputStream(512);
		int flags = 0x1 /* INFO_MOUSE */ | 0x2 /* INFO_DISABLECTRLALTDEL */ | 0x10 /* INFO_UNICODE */
				| 0x20 /* INFO_MAXIMIZESHELL */ | 0x40 /* INFO_LOGONNOTIFY */ | 0x100 /* INFO_ENABLEWINDOWSKEY */
				| 0x10000 /* INFO_LOGONERRORS */ | 0x20000 /* INFO_MOUSE_HAS_WHEEL */;
		if (password != null && password.length() > 0) {
			flags |= 0x8; // INFO_AUTOLOGON
		}
		if (compressionDecoder != null) {
			// INFO_COMPRESSION with PACKET_COMPR_TYPE_RDP61, the highest type CompressionDecoder takes
			flags |= 0x80 | (3 << 9);
		}
		if (playAudioInRemoteConsole) {
			flags |= 0x2000; // INFO_REMOTECONSOLEAUDIO
		}
		if (remoteAppLimits != null) {
			flags |= 0x8000; // INFO_RAIL
		}
		byte[] domainBytes = unicode(domain);
		byte[] userBytes = unicode(username);
		byte[] passwordBytes = unicode(password);
		byte[] shellBytes = unicode(alternateShell);
		byte[] dirBytes = unicode(workingDir);
		w32(out, keyboardLayout);
		w32(out, flags);
		w16(out, domainBytes.length);
		w16(out, userBytes.length);
		w16(out, passwordBytes.length);
		w16(out, shellBytes.length);
		w16(out, dirBytes.length);
		for (byte[] s : new byte[][] { domainBytes, userBytes, passwordBytes, shellBytes, dirBytes }) {
			out.write(s, 0, s.length);
			w16(out, 0);
		}
		// TS_EXTENDED_INFO_PACKET
		byte[] address = unicode("0.0.0.0");
		w16(out, 2); // AF_INET
		w16(out, address.length + 2);
		out.write(address, 0, address.length);
		w16(out, 0);
		byte[] clientDir = unicode("C:\\Windows\\System32\\mstscax.dll");
		w16(out, clientDir.length + 2);
		out.write(clientDir, 0, clientDir.length);
		w16(out, 0);
		writeTimeZone(out);
		w32(out, 0); // clientSessionId
		int performanceFlags = 0;
		if (disableWallpaper) {
			performanceFlags |= 0x1;
		}
		if (disableFullWindowDrag) {
			performanceFlags |= 0x2;
		}
		if (disableMenuAnimations) {
			performanceFlags |= 0x4;
		}
		if (disableTheming) {
			performanceFlags |= 0x8;
		}
		if (disableCursorShadow) {
			performanceFlags |= 0x20;
		}
		if (disableCursorBlinking) {
			performanceFlags |= 0x40;
		}
		if (enableFontSmoothing) {
			performanceFlags |= 0x80;
		}
		w32(out, performanceFlags);
		if (autoReconnectPacket != null) {
			w16(out, 28);
			byte[] cookie = clientAutoReconnectPacket(autoReconnectPacket, security.clientRandom);
			out.write(cookie, 0, cookie.length);
		} else {
			w16(out, 0);
		}
		byte[] data = out.toByteArray();
		GrowableByteBuffer buffer = toBuffer(data, 64);
		security.wrapPdu(security.mcsLayer.ioChannelId, buffer, data.length, data.length, SEC_INFO_PKT);
	}

	/**
	 * TS_TIME_ZONE_INFORMATION, 172 bytes.
	 */
	private void writeTimeZone(ByteArrayOutputStream out) {
		ChannelDef tz = timeZone;
		w32(out, tz != null ? tz.options : 0); // Bias
		wFixedUnicode(out, tz != null ? tz.channelName : "", 64); // StandardName
		out.write(new byte[16], 0, 16); // StandardDate
		w32(out, tz != null ? tz.length : 0); // StandardBias
		wFixedUnicode(out, tz != null ? tz.description : "", 64); // DaylightName
		out.write(new byte[16], 0, 16); // DaylightDate
		w32(out, tz != null ? tz.channelId : 0); // DaylightBias
	}

	/**
	 * ARC_CS_PRIVATE_PACKET (MS-RDPBCGR 2.2.11.1.1.1): cbLen 28, version 1, the logon id and the
	 * verifier HMAC-MD5(key = ArcRandomBits, data = client random).
	 */
	public static byte[] clientAutoReconnectPacket(ServerAutoReconnectPacket arc, byte[] clientRandom) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(28);
		w32(out, 28);
		w32(out, 1);
		w32(out, arc.mLogonId);
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(arc.mArcRandomBits, "HmacMD5"));
			byte[] verifier = mac.doFinal(clientRandom);
			out.write(verifier, 0, 16);
		} catch (java.security.GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------------------------------
	// sending

	/**
	 * Adds the share data header (pduType2) and the share control header to the len bytes that
	 * start off bytes from the buffer's end, and sends them on the I/O channel.
	 */
	public final void sendPdu(GrowableByteBuffer buffer, int off, int len, int pduType2, int flags) {
		int pos = off;
		pos += 2;
		buffer.putShortLittleEndian(pos, 0); // compressedLength
		pos += 1;
		buffer.putByte(pos, 0); // compressedType
		pos += 1;
		buffer.putByte(pos, pduType2);
		pos += 2;
		buffer.putShortLittleEndian(pos, len + 4); // uncompressedLength
		pos += 1;
		buffer.putByte(pos, 1); // streamId STREAM_LOW
		pos += 1;
		buffer.putByte(pos, 0); // pad1
		pos += 4;
		buffer.putIntLittleEndian(pos, shareId);
		sendShareControl(buffer, pos, len + (pos - off), PDUTYPE_DATAPDU, flags);
	}

	private void sendShareControl(GrowableByteBuffer buffer, int off, int len, int pduType, int flags) {
		int pos = off;
		pos += 2;
		buffer.putShortLittleEndian(pos, security.mcsLayer.userChannelId);
		pos += 2;
		buffer.putShortLittleEndian(pos, pduType | 0x10);
		pos += 2;
		buffer.putShortLittleEndian(pos, len + 6);
		security.wrapPdu(security.mcsLayer.ioChannelId, buffer, pos, len + 6, flags);
	}

	private void sendDataPdu(byte[] data, int pduType2) {
		GrowableByteBuffer buffer = toBuffer(data, 64);
		sendPdu(buffer, data.length, data.length, pduType2, 0);
	}

	/**
	 * Sends len bytes that start off bytes from the buffer's end on a virtual channel.
	 */
	public final void send(int channelId, GrowableByteBuffer buffer, int off, int len, int flags) {
		security.wrapPdu(channelId, buffer, off, len, flags);
	}

	private void sendInput(GrowableByteBuffer buffer, int off, int len) {
		int pos = off;
		pos += 2;
		buffer.putShortLittleEndian(pos, 0); // pad2Octets
		pos += 2;
		buffer.putShortLittleEndian(pos, 1); // numEvents
		sendPdu(buffer, pos, len + 4, PDUTYPE2_INPUT, 0);
	}

	/**
	 * Slow-path input (TS_INPUT_PDU_DATA with one event).
	 */
	public final void sendInputEvent(PointerEvent event) {
		GrowableByteBuffer buffer = new GrowableByteBuffer(64);
		sendInput(buffer, event.encode(buffer, 0), 12);
	}

	public final void sendInputEvent(KeyboardEvent event) {
		GrowableByteBuffer buffer = new GrowableByteBuffer(64);
		sendInput(buffer, event.encode(buffer, 0), 12);
	}

	public final void sendInputEvent(ValueEvent event) {
		GrowableByteBuffer buffer = new GrowableByteBuffer(64);
		sendInput(buffer, event.encode(buffer, 0), 12);
	}

	// ---------------------------------------------------------------------------------------
	// receiving

	/**
	 * The server redirection packet (security header flag SEC_REDIRECTION_PKT): the engine
	 * reconnects to the target it names, and this connection's protocol thread ends quietly.
	 */
	public final void onRedirectionPacket(ReceivingBuffer r, int off) throws InterruptedException {
		ChallengeMessage redirection = new ChallengeMessage();
		redirection.parse(r, off);
		engine.activity.postRunnable(engine.new ServerRedirectRunnable(redirection));
		throw new InterruptedException("Server redirection");
	}

	/**
	 * Data from MCS, past the security header, on the I/O channel or a virtual channel.
	 */
	public final void onDataReceived(ReceivingBuffer r, int off, int len, int channelId)
			throws RdplibException, IOException, InterruptedException {
		if (channelId != security.mcsLayer.ioChannelId) {
			if (channels != null) {
				for (VirtualChannel channel : channels) {
					if (channel.channelId == channelId) {
						channel.onDataReceived(r, off, len);
						return;
					}
				}
			}
			return;
		}
		int end = off + len;
		int pos = off;
		// several share control PDUs may follow one another
		while (pos + 4 <= end) {
			int totalLength = u16(r, pos);
			if (totalLength == 0x8000) {
				// flow control PDU: 8 bytes, ignored
				pos += 8;
				continue;
			}
			int pduType = u16(r, pos + 2) & 0xf;
			if (totalLength < 4 || pos + totalLength > end) {
				totalLength = end - pos;
			}
			int body = pos + 6;
			switch (pduType) {
			case PDUTYPE_DEMANDACTIVEPDU:
				onDemandActive(r, body, pos + totalLength);
				break;
			case PDUTYPE_DEACTIVATEALLPDU:
				activated = false;
				confirmed = false;
				engine.ready = false;
				state = State.NEGOTIATION;
				break;
			case PDUTYPE_DATAPDU:
				onDataPdu(r, body, pos + totalLength);
				break;
			case PDUTYPE_SERVER_REDIR_PKT:
				onRedirectionPacket(r, body + 2);
				break;
			default:
				break;
			}
			pos += totalLength;
		}
	}

	// ---------------------------------------------------------------------------------------
	// capability exchange

	/**
	 * The class that parses each capability set type the server may send.
	 */
	private LayerHandler2 serverCapability(int type) {
		switch (type) {
		case 1:
			return new GeneralCapability();
		case 2:
			return new ControlPdu();
		case 3:
			return new ClientInfoPacket();
		case 13:
			return new RdpSecuritySettings();
		case 18:
			return new BitmapCacheRevisionHandler();
		case 20:
			return new SessionFlagsExtension();
		case 23:
			return new RemoteAppCapability();
		case 24:
			return new RemoteAppExtension();
		case 26:
			return new ValuePdu2();
		case 27:
			return new ShortFieldHandler();
		case 28:
			return new IntFieldHandler();
		case 29:
			return new ChannelTablePdu();
		case 30:
			return new SupportCapability();
		default:
			// client-only sets (sound, brush, glyph, offscreen, bitmap cache) and the sets no class
			// holds carry nothing the client acts on
			return null;
		}
	}

	private void onDemandActive(ReceivingBuffer r, int pos, int end) throws RdplibException {
		shareId = u32(r, pos);
		int lengthSourceDescriptor = u16(r, pos + 4);
		pos += 8 + lengthSourceDescriptor;
		int numberCapabilities = u16(r, pos);
		pos += 4;
		for (int i = 0; i < numberCapabilities && pos + 4 <= end; i++) {
			int type = u16(r, pos);
			int length = u16(r, pos + 2);
			if (length < 4) {
				throw new RdplibException("Incorrect capability set length: " + length);
			}
			LayerHandler2 capability = serverCapability(type);
			if (capability != null) {
				capability.decode(r, pos + 4, length - 4);
				capability.process(this);
			}
			pos += length;
		}
		// The session screen's view and pointer take the desktop size (without a session screen,
		// as when the layer runs on its own, there is none to size).
		if (engine != null) {
			engine.viewport.setViewSize(desktopWidth, desktopHeight);
			engine.eventHandler.maxX = desktopWidth;
			engine.eventHandler.maxY = desktopHeight;
			engine.eventHandler.moveTo(engine.eventHandler.x, engine.eventHandler.y);
		}
		activated = true;
		sendConfirmActive();
		sendFinalization();
		confirmed = true;
	}

	private static int putCapability(GrowableByteBuffer buffer, int offset, LayerHandler2 capability) {
		int end = capability.encode(buffer, offset);
		end += 2;
		buffer.putShortLittleEndian(end, end - offset + 2);
		end += 2;
		buffer.putShortLittleEndian(end, capability.getType());
		return end;
	}

	private static int putCapability(GrowableByteBuffer buffer, int offset, int type, byte[] data) {
		int end = offset + data.length;
		buffer.putBytes(end, data);
		end += 2;
		buffer.putShortLittleEndian(end, data.length + 4);
		end += 2;
		buffer.putShortLittleEndian(end, type);
		return end;
	}

	/**
	 * Confirm Active PDU (MS-RDPBCGR 2.2.1.13.2) with the client's capability sets. The buffer is
	 * filled from its end, so the sets are written last to first.
	 */
	private void sendConfirmActive() {
		GrowableByteBuffer buffer = new GrowableByteBuffer(1024);
		int pos = 0;
		int count = 0;
		ByteArrayOutputStream data;

		if (remoteAppLimits != null) {
			// window list (24): the client's limits, which the server's set may lower
			RemoteAppExtension window = new RemoteAppExtension();
			window.remoteAppFlags = remoteAppLimits.remoteAppLimit; // WndSupportLevel
			window.channelFlags = remoteAppLimits.channelLimit; // NumIconCaches
			window.sessionFlags = remoteAppLimits.sessionLimit; // NumIconCacheEntries
			pos = putCapability(buffer, pos, window);
			RemoteAppCapability rail = new RemoteAppCapability();
			rail.supportsRemoteApp = true;
			rail.extendedFlag = remoteAppLimits.extendedMode;
			pos = putCapability(buffer, pos, rail);
			count += 2;
		}
		if (decoderProvider != null) {
			pos = putCapability(buffer, pos, new SupportCapability());
			pos = putCapability(buffer, pos, new IntFieldHandler(0x52 /* SETSURFACEBITS | FRAME_MARKER | STREAMSURFACEBITS */));
			pos = putCapability(buffer, pos, new ValuePdu2(0x3FFFFF));
			count += 3;
		}
		// font (14): FONTSUPPORT_FONTLIST
		data = new ByteArrayOutputStream();
		w16(data, 1);
		w16(data, 0);
		pos = putCapability(buffer, pos, 14, data.toByteArray());
		// share (9)
		data = new ByteArrayOutputStream();
		w16(data, 0);
		w16(data, 0);
		pos = putCapability(buffer, pos, 9, data.toByteArray());
		// color cache (10)
		data = new ByteArrayOutputStream();
		w16(data, 6);
		w16(data, 0);
		pos = putCapability(buffer, pos, 10, data.toByteArray());
		// control (5)
		data = new ByteArrayOutputStream();
		w16(data, 0);
		w16(data, 0);
		w16(data, 2);
		w16(data, 2);
		pos = putCapability(buffer, pos, 5, data.toByteArray());
		// activation (7)
		data = new ByteArrayOutputStream();
		w16(data, 0);
		w16(data, 0);
		w16(data, 0);
		w16(data, 0);
		pos = putCapability(buffer, pos, 7, data.toByteArray());
		// pointer (8): color pointers, 20 cached colour pointers, 21 cached pointers
		data = new ByteArrayOutputStream();
		w16(data, 1);
		w16(data, 20);
		w16(data, 21);
		pos = putCapability(buffer, pos, 8, data.toByteArray());
		// sound (12): beeps
		RdpPaddingPacket sound = new RdpPaddingPacket();
		pos = putCapability(buffer, pos, sound);
		// virtual channel (20)
		SessionFlagsExtension virtualChannel = new SessionFlagsExtension();
		virtualChannel.flags = compressionDecoder != null ? 1 /* VCCAPS_COMPR_SC */ : 0;
		pos = putCapability(buffer, pos, virtualChannel);
		// glyph cache (16): GLYPH_SUPPORT_FULL
		BitmapCacheCapabilities glyphs = new BitmapCacheCapabilities(glyphCaches, fragmentCache);
		glyphs.flags = 2;
		pos = putCapability(buffer, pos, glyphs);
		// bitmap cache revision 2 (19)
		pos = putCapability(buffer, pos, new CacheEntryList(bitmapCaches));
		// input (13)
		RdpSecuritySettings input = new RdpSecuritySettings();
		input.flags = 0x1 /* SCANCODES */ | 0x8 /* FASTPATH_INPUT */ | 0x10 /* UNICODE */ | 0x20 /* FASTPATH_INPUT2 */;
		input.limit = keyboardLayout;
		input.timeout = 4; // IBM enhanced (101- or 102-key) keyboard
		input.bufferSize = 12;
		pos = putCapability(buffer, pos, input);
		// order (3)
		ClientInfoPacket order = new ClientInfoPacket();
		order.orderFlags = 0x2 /* NEGOTIATEORDERSUPPORT */ | 0x8 /* ZEROBOUNDSDELTASSUPPORT */ | 0x20 /* COLORINDEXSUPPORT */;
		for (int index : SUPPORTED_ORDERS) {
			order.orderSupport[index] = 1;
		}
		pos = putCapability(buffer, pos, order);
		// bitmap (2)
		ControlPdu bitmap = new ControlPdu();
		bitmap.field1 = security.mcsLayer.bufferSize;
		bitmap.field3 = security.mcsLayer.pendingLength;
		bitmap.field2 = security.mcsLayer.securityFlags;
		bitmap.controlBackBuffering = true;
		bitmap.flags = 0;
		pos = putCapability(buffer, pos, bitmap);
		// general (1): fast-path output, long credentials, auto-reconnect, no bitmap compression header
		GeneralCapability general = new GeneralCapability();
		general.protocolFlags = 0x1 | 0x4 | 0x8 | 0x400;
		pos = putCapability(buffer, pos, general);
		count += 14;
		int capabilitiesLength = pos;

		pos += 2;
		buffer.putShortLittleEndian(pos, 0); // pad2Octets
		pos += 2;
		buffer.putShortLittleEndian(pos, count);
		byte[] source = { 'M', 'S', 'T', 'S', 'C', 0 };
		pos += source.length;
		buffer.putBytes(pos, source);
		pos += 2;
		buffer.putShortLittleEndian(pos, capabilitiesLength + 4);
		pos += 2;
		buffer.putShortLittleEndian(pos, source.length);
		pos += 2;
		buffer.putShortLittleEndian(pos, 0x03EA); // originatorId
		pos += 4;
		buffer.putIntLittleEndian(pos, shareId);
		sendShareControl(buffer, pos, pos, PDUTYPE_CONFIRMACTIVEPDU, 0);
	}

	/**
	 * Synchronize, Control (cooperate), Control (request control) and Font List (MS-RDPBCGR
	 * 1.3.1.1, connection finalization).
	 */
	private void sendFinalization() {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		w16(data, 1); // SYNCMSGTYPE_SYNC
		w16(data, security.mcsLayer.userChannelId);
		sendDataPdu(data.toByteArray(), PDUTYPE2_SYNCHRONIZE);
		data = new ByteArrayOutputStream();
		w16(data, CTRLACTION_COOPERATE);
		w16(data, 0);
		w32(data, 0);
		sendDataPdu(data.toByteArray(), PDUTYPE2_CONTROL);
		data = new ByteArrayOutputStream();
		w16(data, CTRLACTION_REQUEST_CONTROL);
		w16(data, 0);
		w32(data, 0);
		sendDataPdu(data.toByteArray(), PDUTYPE2_CONTROL);
		data = new ByteArrayOutputStream();
		w16(data, 0); // numberFonts
		w16(data, 0); // totalNumFonts
		w16(data, 0x3); // FONTLIST_FIRST | FONTLIST_LAST
		w16(data, 0x32); // entrySize
		sendDataPdu(data.toByteArray(), PDUTYPE2_FONTLIST);
	}

	// ---------------------------------------------------------------------------------------
	// share data PDUs

	private void onDataPdu(ReceivingBuffer r, int pos, int end) throws RdplibException, IOException {
		int pduType2 = u8(r, pos + 8);
		int compressedType = u8(r, pos + 9);
		pos += 12;
		if (0 != (compressedType & 0x80)) {
			compressionDecoder.close();
		}
		if (0 != (compressedType & 0x20)) {
			int[] outOff = new int[1];
			int[] outLen = new int[1];
			byte[] out = compressionDecoder.decompress(r.buffer.array(), pos, end - pos, compressedType & 0xf,
					0 != (compressedType & 0x40), outOff, outLen);
			r = new ReceivingBuffer(out);
			pos = outOff[0];
			end = outOff[0] + outLen[0];
		}
		switch (pduType2) {
		case PDUTYPE2_UPDATE: {
			int updateType = u16(r, pos);
			switch (updateType) {
			case 0: // UPDATETYPE_ORDERS
				int numberOrders = u16(r, pos + 4);
				pos += 8;
				for (int i = 0; i < numberOrders; i++) {
					pos = parseOrder(r, pos);
				}
				break;
			case 1: // UPDATETYPE_BITMAP
				parseBitmapUpdate(r, pos + 2);
				break;
			case 2: // UPDATETYPE_PALETTE
				parsePaletteUpdate(r, pos + 2);
				break;
			default:
				break;
			}
			break;
		}
		case PDUTYPE2_POINTER: {
			int messageType = u16(r, pos);
			pos += 4;
			switch (messageType) {
			case 0x1: // TS_PTRMSGTYPE_SYSTEM
				parseNullPointerUpdate();
				break;
			case 0x3:
				parsePointerPositionUpdate(r, pos);
				break;
			case 0x6:
				parseColorPointerUpdate(r, pos);
				break;
			case 0x7:
				parseCachedPointerUpdate(r, pos);
				break;
			case 0x8:
				parseNewPointerUpdate(r, pos);
				break;
			default:
				break;
			}
			break;
		}
		case PDUTYPE2_CONTROL:
			// cooperate, then granted control; the session is up once the font map follows
		case PDUTYPE2_SYNCHRONIZE:
			break;
		case PDUTYPE2_FONTMAP:
			state = State.RUNNING;
			engine.ready = true;
			break;
		case PDUTYPE2_SET_ERROR_INFO_PDU:
			errorInfo = u32(r, pos);
			// 0 clears the error; the others end the session with their text
			if (errorInfo != 0) {
				throw new RdplibException(DisconnectReasonListener.getDisconnectReason(errorInfo));
			}
			break;
		case PDUTYPE2_SAVE_SESSION_INFO:
			parseSaveSessionInfo(r, pos);
			break;
		case PDUTYPE2_SHUTDOWN_DENIED:
			// the server refused a shutdown request: the session goes on
			break;
		case PDUTYPE2_SET_KEYBOARD_INDICATORS: {
			// TS_SET_KEYBOARD_INDICATORS_PDU: unitId, ledFlags (NUM_LOCK 0x2, CAPS_LOCK 0x4)
			int ledFlags = u16(r, pos + 2);
			engine.smartSizing = 0 != (ledFlags & 0x2);
			engine.fullScreen = 0 != (ledFlags & 0x4);
			break;
		}
		case PDUTYPE2_PLAY_SOUND:
		default:
			break;
		}
	}

	/**
	 * TS_SAVE_SESSION_INFO_PDU_DATA: keeps the auto-reconnect cookie of a logon-extended record.
	 */
	private void parseSaveSessionInfo(ReceivingBuffer r, int pos) throws RdplibException {
		int infoType = u32(r, pos);
		pos += 4;
		if (infoType != 3) { // INFOTYPE_LOGON_EXTENDED_INFO
			return;
		}
		pos += 2; // Length
		int fieldsPresent = u32(r, pos);
		pos += 4;
		if (0 != (fieldsPresent & 0x1)) { // LOGON_EX_AUTORECONNECTCOOKIE
			int cbFieldData = u32(r, pos);
			int cbLen = u32(r, pos + 4);
			int version = u32(r, pos + 8);
			if (cbFieldData != 28 || cbLen != 28 || version != 1) {
				throw new RdplibException("The ARC_SC_PRIVATE_PACKET structure is incorrect.");
			}
			ServerAutoReconnectPacket arc = new ServerAutoReconnectPacket();
			arc.mLogonId = u32(r, pos + 12);
			for (int i = 0; i < 16; i++) {
				arc.mArcRandomBits[i] = r.buffer.get(pos + 16 + i);
			}
			clientInfo = arc;
		}
	}

	// ---------------------------------------------------------------------------------------
	// bitmap and palette updates

	/**
	 * TS_UPDATE_BITMAP_DATA after updateType: numberRectangles and the TS_BITMAP_DATA rectangles.
	 */
	public final void parseBitmapUpdate(ReceivingBuffer r, int pos) throws RdplibException {
		int numberRectangles = u16(r, pos);
		pos += 2;
		for (int i = 0; i < numberRectangles; i++) {
			int destLeft = u16(r, pos);
			int destTop = u16(r, pos + 2);
			int destRight = u16(r, pos + 4);
			int destBottom = u16(r, pos + 6);
			int width = u16(r, pos + 8);
			int height = u16(r, pos + 10);
			int bpp = u16(r, pos + 12);
			int flags = u16(r, pos + 14);
			int bitmapLength = u16(r, pos + 16);
			pos += 18;
			int data = pos;
			if (0 != (flags & 0x1) && 0 == (flags & 0x400)) {
				// TS_CD_HEADER
				data += 8;
			}
			int[] pixels = decodeBitmap(r, data, bitmapLength - (data - pos), width, height, bpp, 0 != (flags & 0x1));
			if (renderer != null) {
				renderer.drawColorBitmap(pixels, destLeft, destTop, width, height, destLeft, destTop,
						destRight - destLeft + 1, destBottom - destTop + 1, false);
			}
			pos += bitmapLength;
		}
	}

	private int[] decodeBitmap(ReceivingBuffer r, int pos, int length, int width, int height, int bpp, boolean compressed) throws RdplibException {
		int size = width * height;
		int[] pixels = new int[size];
		if (compressed) {
			// the decoders read to the end of the array: they get this bitmap's bytes only
			bitmapDecoder.decodeCompressed2(Arrays.copyOfRange(r.buffer.array(), pos, pos + length), 0, width, height, bpp, null, pixels);
		} else {
			bitmapDecoder.decode(r.buffer.array(), pos, width, height, bpp, null, pixels);
		}
		if (bpp == 8) {
			PixelConverter.applyPalette(palette, pixels, pixels, size);
		}
		return pixels;
	}

	/**
	 * TS_UPDATE_PALETTE_DATA after updateType: pad2Octets, numberColors, RGB triplets.
	 */
	public final void parsePaletteUpdate(ReceivingBuffer r, int pos) {
		int numberColors = u32(r, pos + 2);
		pos += 6;
		int[] newPalette = new int[256];
		for (int i = 0; i < numberColors && i < 256; i++) {
			newPalette[i] = (u8(r, pos) << 16) | (u8(r, pos + 1) << 8) | u8(r, pos + 2);
			pos += 3;
		}
		palette = newPalette;
	}

	// ---------------------------------------------------------------------------------------
	// pointer updates

	public final void parseNullPointerUpdate() {
		lastBitmap = null;
	}

	public final void parsePointerPositionUpdate(ReceivingBuffer r, int pos) {
		// the client moves the pointer itself; the server's position is not applied
	}

	/**
	 * TS_COLORPOINTERATTRIBUTE, always 24 bpp.
	 */
	public final void parseColorPointerUpdate(ReceivingBuffer r, int pos) throws RdplibException {
		lastBitmap = readPointer(r, pos, 24);
	}

	public final void parseCachedPointerUpdate(ReceivingBuffer r, int pos) {
		int cacheIndex = u16(r, pos);
		if (cacheIndex < pointerCache.length) {
			lastBitmap = pointerCache[cacheIndex];
		}
	}

	/**
	 * TS_POINTERATTRIBUTE: xorBpp, then a colour pointer attribute at that depth.
	 */
	public final void parseNewPointerUpdate(ReceivingBuffer r, int pos) throws RdplibException {
		lastBitmap = readPointer(r, pos + 2, u16(r, pos));
	}

	private BitmapDecoder readPointer(ReceivingBuffer r, int pos, int bpp) throws RdplibException {
		BitmapHeader header = new BitmapHeader();
		header.readFrom(r, pos);
		BitmapDecoder pointer = new BitmapDecoder();
		pointer.decode(header, bpp, palette);
		// the header's first field is the cache index
		if (header.bitsPerPixel < pointerCache.length) {
			pointerCache[header.bitsPerPixel] = pointer;
		}
		return pointer;
	}

	// ---------------------------------------------------------------------------------------
	// surface commands

	/**
	 * TS_SURFCMD entries of a fast-path surface commands update.
	 */
	public final void parseSurfaceCommands(ReceivingBuffer r, int pos, int end) throws RdplibException {
		int[] index = new int[1];
		while (pos + 2 <= end) {
			int cmdType = u16(r, pos);
			index[0] = pos + 2;
			switch (cmdType) {
			case 0x1: // CMDTYPE_SET_SURFACE_BITS
			case 0x6: { // CMDTYPE_STREAM_SURFACE_BITS
				StreamSurfaceBitsCommand command = new StreamSurfaceBitsCommand();
				command.readFrom(r, index);
				command.applyTo(this);
				break;
			}
			case 0x4: { // CMDTYPE_FRAME_MARKER
				ControlCapability marker = new ControlCapability();
				marker.readFrom(r, index);
				marker.applyTo(this);
				break;
			}
			default:
				throw new RdplibException("Unknown surface command: " + cmdType);
			}
			pos = index[0];
		}
	}

	// ---------------------------------------------------------------------------------------
	// drawing orders

	private IntRect clip() {
		return new IntRect(bounds.fieldOne.value, bounds.fieldTwo.value, bounds.fieldThree.value + 1, bounds.fieldFour.value + 1);
	}

	private int bpp() {
		return security.mcsLayer.bufferSize;
	}

	private int color(int red, int green, int blue) throws RdplibException {
		return PixelConverter.convertPixel((byte) red, (byte) green, (byte) blue, bpp(), palette);
	}

	/**
	 * Parses one drawing order and draws it; returns the offset of the next order.
	 */
	public final int parseOrder(ReceivingBuffer r, int pos) throws RdplibException {
		int controlFlags = u8(r, pos);
		if (0 == (controlFlags & TS_STANDARD)) {
			return parseAlternateSecondaryOrder(r, pos, controlFlags >> 2);
		}
		if (0 != (controlFlags & TS_SECONDARY)) {
			return parseSecondaryOrder(r, pos);
		}
		pos++;
		if (0 != (controlFlags & TS_TYPE_CHANGE)) {
			orderType = u8(r, pos);
			pos++;
		}
		int fieldBytes;
		switch (orderType) {
		case TS_ENC_PATBLT_ORDER:
		case TS_ENC_LINETO_ORDER:
		case TS_ENC_MEMBLT_ORDER:
			fieldBytes = 2;
			break;
		case TS_ENC_INDEX_ORDER:
			fieldBytes = 3;
			break;
		default:
			fieldBytes = 1;
			break;
		}
		if (0 != (controlFlags & TS_ZERO_FIELD_BYTE_BIT0)) {
			fieldBytes--;
		}
		if (0 != (controlFlags & TS_ZERO_FIELD_BYTE_BIT1)) {
			fieldBytes = fieldBytes > 1 ? fieldBytes - 2 : 0;
		}
		int fieldFlags = 0;
		for (int i = 0; i < fieldBytes; i++) {
			fieldFlags |= u8(r, pos) << (8 * i);
			pos++;
		}
		if (0 != (controlFlags & TS_BOUNDS) && 0 == (controlFlags & TS_ZERO_BOUNDS_DELTAS)) {
			pos = bounds.readFields(r, pos);
		}
		boolean delta = 0 != (controlFlags & TS_DELTA_COORDINATES);
		IntRect clip = 0 != (controlFlags & TS_BOUNDS) ? clip() : new IntRect(0, 0, 65536, 65536);
		switch (orderType) {
		case TS_ENC_DSTBLT_ORDER: {
			pos = dstBlt.read(r, pos, delta, fieldFlags);
			IntRect rect = rect(dstBlt.first, dstBlt.second, dstBlt.third, dstBlt.fourth, clip);
			if (rect != null && renderer != null) {
				renderer.drawPolyline(dstBlt.byte1, null, 0, null, rect);
			}
			break;
		}
		case TS_ENC_PATBLT_ORDER: {
			pos = patBlt.decode(r, pos, delta, fieldFlags);
			IntRect rect = rect(patBlt.group1, patBlt.group2, patBlt.group3, patBlt.group4, clip);
			if (rect != null && renderer != null) {
				SampleProcessor brush = patBlt.extension.toBrush(bpp(), palette, brushCache);
				renderer.drawPolyline(patBlt.value, null, 0, brush, rect);
			}
			break;
		}
		case TS_ENC_SCRBLT_ORDER: {
			pos = scrBlt.readFields(r, pos, delta, fieldFlags);
			IntRect rect = rect(scrBlt.field0, scrBlt.field1, scrBlt.field2, scrBlt.field3, clip);
			if (rect != null && renderer != null) {
				renderer.drawDestBlt(scrBlt.field6, scrBlt.field4.value + rect.left - scrBlt.field0.value,
						scrBlt.field5.value + rect.top - scrBlt.field1.value, rect);
			}
			break;
		}
		case TS_ENC_OPAQUERECT_ORDER: {
			pos = opaqueRect.read(r, pos, delta, fieldFlags);
			IntRect rect = rect(opaqueRect.first, opaqueRect.second, opaqueRect.third, opaqueRect.fourth, clip);
			if (rect != null && renderer != null) {
				renderer.drawCursor(rect, color(opaqueRect.byte1, opaqueRect.byte2, opaqueRect.byte3));
			}
			break;
		}
		case TS_ENC_LINETO_ORDER: {
			pos = lineTo.readFlags(r, pos, delta, fieldFlags);
			if (renderer != null) {
				renderer.drawMemBlt(lineTo.lastByte, lineTo.field0Reader.value, lineTo.field1Reader.value,
						lineTo.field2Reader.value, lineTo.field3Reader.value,
						color(lineTo.extensionReader.redOrPaletteIndex, lineTo.extensionReader.green, lineTo.extensionReader.blue), clip);
			}
			break;
		}
		case TS_ENC_SAVEBITMAP_ORDER: {
			pos = saveBitmap.readFields(r, pos, delta, fieldFlags);
			int left = saveBitmap.field1.value;
			int top = saveBitmap.field2.value;
			int width = saveBitmap.field3.value - left + 1;
			int height = saveBitmap.field4.value - top + 1;
			if (renderer != null) {
				if (saveBitmap.field5 == 0) { // SV_SAVEBITS
					renderer.drawOffscreenCache(saveBitmap.field0, left, top, width, height);
				} else { // SV_RESTOREBITS
					renderer.drawScreenSurface(saveBitmap.field0, left, top, width, height);
				}
			}
			break;
		}
		case TS_ENC_MEMBLT_ORDER:
			pos = parseMemBlt(r, pos, delta, fieldFlags, clip);
			break;
		case TS_ENC_POLYLINE_ORDER: {
			pos = polyline.decodeFields(r, pos, delta, fieldFlags);
			if (renderer != null && polyline.bitmask != null) {
				// the points are offsets from the start point, added up by the delta decoder
				int x = polyline.xField1.value;
				int y = polyline.yFiled1.value;
				int penColor = color(polyline.color.redOrPaletteIndex, polyline.color.green, polyline.color.blue);
				int[] points = polyline.bitmask.values;
				for (int i = 0; i + 1 < points.length; i += 2) {
					int nextX = polyline.xField1.value + points[i];
					int nextY = polyline.yFiled1.value + points[i + 1];
					renderer.drawMemBlt(polyline.elementType, x, y, nextX, nextY, penColor, clip);
					x = nextX;
					y = nextY;
				}
			}
			break;
		}
		case TS_ENC_INDEX_ORDER:
			pos = glyphIndex.readFields(r, pos, fieldFlags);
			if (renderer != null) {
				glyphIndex.draw(renderer, glyphCaches, fragmentCache, bpp(), palette, clip);
			}
			break;
		default:
			throw new RdplibException("Unsupported primary drawing order: " + orderType);
		}
		return pos;
	}

	/**
	 * The order's rectangle (left, top, width, height) cut to the clip, or null when nothing is
	 * left.
	 */
	private static IntRect rect(CoordField left, CoordField top, CoordField width, CoordField height, IntRect clip) {
		IntRect rect = new IntRect(left.value, top.value, left.value + width.value, top.value + height.value);
		if (rect.left >= rect.right || rect.top >= rect.bottom) {
			return null;
		}
		if (!rect.intersect(clip.left, clip.top, clip.right, clip.bottom)) {
			return null;
		}
		return rect;
	}

	/**
	 * MEMBLT (MS-RDPEGDI 2.2.2.2.1.1.2.9): cacheId, left, top, width, height, bRop, nXSrc, nYSrc,
	 * cacheIndex.
	 */
	private int parseMemBlt(ReceivingBuffer r, int pos, boolean delta, int fieldFlags, IntRect clip) throws RdplibException {
		if (0 != (fieldFlags & 0x01)) {
			memBltCacheId = u16(r, pos);
			pos += 2;
		}
		for (int i = 0; i < 4; i++) {
			if (0 != (fieldFlags & (0x02 << i))) {
				pos = memBlt[i].readValue(r, pos, delta);
			}
		}
		if (0 != (fieldFlags & 0x20)) {
			memBltRop = u8(r, pos);
			pos++;
		}
		if (0 != (fieldFlags & 0x40)) {
			pos = memBlt[4].readValue(r, pos, delta);
		}
		if (0 != (fieldFlags & 0x80)) {
			pos = memBlt[5].readValue(r, pos, delta);
		}
		if (0 != (fieldFlags & 0x100)) {
			memBltCacheIndex = u16(r, pos);
			pos += 2;
		}
		int cacheId = memBltCacheId & 0xff;
		IntRect rect = rect(memBlt[0], memBlt[1], memBlt[2], memBlt[3], clip);
		if (rect == null || renderer == null) {
			return pos;
		}
		if (cacheId >= bitmapCaches.length || memBltCacheIndex >= bitmapCaches[cacheId].entries.length
				|| bitmapCaches[cacheId].entries[memBltCacheIndex] == null) {
			throw new RdplibException("MemBlt from an empty bitmap cache entry: " + cacheId + "/" + memBltCacheIndex);
		}
		unnamed.BufferHolder entry = bitmapCaches[cacheId].entries[memBltCacheIndex];
		int[] source = entry.data;
		int sourceWidth = entry.start;
		int sourceHeight = entry.end;
		int width = rect.right - rect.left;
		int height = rect.bottom - rect.top;
		int srcX = memBlt[4].value + rect.left - memBlt[0].value;
		int srcY = memBlt[5].value + rect.top - memBlt[1].value;
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int sy = srcY + y;
			if (sy < 0 || sy >= sourceHeight) {
				continue;
			}
			for (int x = 0; x < width; x++) {
				int sx = srcX + x;
				if (sx >= 0 && sx < sourceWidth) {
					pixels[y * width + x] = source[sy * sourceWidth + sx];
				}
			}
		}
		renderer.drawPolyline(memBltRop, pixels, 0, null, rect);
		return pos;
	}

	/**
	 * Secondary orders: orderLength, extraFlags, orderType, then the body; the next order starts
	 * orderLength + 13 bytes after this one.
	 */
	private int parseSecondaryOrder(ReceivingBuffer r, int pos) throws RdplibException {
		int orderLength = u16(r, pos + 1);
		int extraFlags = u16(r, pos + 3);
		int type = u8(r, pos + 5);
		int next = pos + orderLength + 13;
		int body = pos + 6;
		switch (type) {
		case TS_CACHE_BITMAP_UNCOMPRESSED_REV2:
		case TS_CACHE_BITMAP_COMPRESSED_REV2:
			cacheBitmapRev2(r, body, extraFlags, type == TS_CACHE_BITMAP_COMPRESSED_REV2);
			break;
		case TS_CACHE_COLOR_TABLE: {
			int cacheIndex = u8(r, body);
			int numberColors = u16(r, body + 1);
			int[] table = new int[256];
			for (int i = 0; i < numberColors && i < 256; i++) {
				int entry = body + 3 + 4 * i;
				// TS_COLOR_QUAD: blue, green, red, pad
				table[i] = (u8(r, entry + 2) << 16) | (u8(r, entry + 1) << 8) | u8(r, entry);
			}
			if (cacheIndex < colorTables.length) {
				colorTables[cacheIndex] = table;
			}
			break;
		}
		case TS_CACHE_GLYPH: {
			int cacheId = u8(r, body);
			int glyphs = u8(r, body + 1);
			int p = body + 2;
			if (cacheId >= glyphCaches.length) {
				throw new RdplibException("Incorrect Glyph Cache index: " + cacheId);
			}
			for (int i = 0; i < glyphs; i++) {
				PointerInfo glyph = new PointerInfo();
				p = glyph.readFrom(r, p);
				glyphCaches[cacheId].set(glyph);
			}
			break;
		}
		default:
			// orders the client did not ask for are skipped by their length
			break;
		}
		return next;
	}

	/**
	 * CACHE_BITMAP_REV2 (MS-RDPEGDI 2.2.2.2.1.2.3): the bitmap is decoded and kept in its cell.
	 */
	private void cacheBitmapRev2(ReceivingBuffer r, int pos, int extraFlags, boolean compressed) throws RdplibException {
		int cacheId = extraFlags & 0x7;
		int bitsPerPixelId = (extraFlags >> 3) & 0xf;
		int flags = (extraFlags >> 7) & 0x1ff;
		int bpp;
		switch (bitsPerPixelId) {
		case 3:
			bpp = 8;
			break;
		case 4:
			bpp = 16;
			break;
		case 5:
			bpp = 24;
			break;
		case 6:
			bpp = 32;
			break;
		default:
			throw new RdplibException("Incorrect bitmap cache bpp id: " + bitsPerPixelId);
		}
		if (0 != (flags & 0x02)) { // CBR2_PERSISTENT_KEY_PRESENT
			pos += 8;
		}
		CompactUnsignedInt value = new CompactUnsignedInt();
		pos = value.readFrom(r, pos);
		int width = value.value;
		int height = width;
		if (0 == (flags & 0x01)) { // CBR2_HEIGHT_SAME_AS_WIDTH
			pos = value.readFrom(r, pos);
			height = value.value;
		}
		// bitmapLength, FOUR_BYTE_UNSIGNED_ENCODING
		int first = u8(r, pos);
		int count = first >> 6;
		int bitmapLength = first & 0x3f;
		for (int k = 1; k <= count; k++) {
			bitmapLength = bitmapLength << 8 | u8(r, pos + k);
		}
		pos += 1 + count;
		pos = value.readFrom(r, pos);
		int cacheIndex = value.value;
		if (compressed && 0 == (flags & 0x08)) { // CBR2_NO_BITMAP_COMPRESSION_HDR
			pos += 8;
			bitmapLength -= 8;
		}
		int[] pixels = decodeBitmap(r, pos, bitmapLength, width, height, bpp, compressed);
		if (0 != (flags & 0x10) || cacheId >= bitmapCaches.length) { // CBR2_DO_NOT_CACHE
			return;
		}
		if (cacheIndex == 0x7fff) { // BITMAPCACHE_WAITING_LIST_INDEX
			bitmapCaches[cacheId].setBlock(pixels, width, height, cacheIndex, 0, true);
		} else if (cacheIndex < bitmapCaches[cacheId].entries.length) {
			bitmapCaches[cacheId].setBlock(pixels, width, height, cacheIndex, cacheIndex, false);
		}
	}

	/**
	 * Alternate secondary orders carry no length; only the windowing order (0x0B) has one, and the
	 * client advertises no other kind.
	 */
	private int parseAlternateSecondaryOrder(ReceivingBuffer r, int pos, int type) throws RdplibException {
		if (type == 0x0B) { // TS_ALTSEC_WINDOW
			parseWindowOrder(r, pos);
			return pos + u16(r, pos + 1);
		}
		throw new RdplibException("Unsupported alternate secondary drawing order: " + type);
	}

	/**
	 * Windowing alternate secondary orders (MS-RDPERP 2.2.1.3): header, then a window, notification
	 * icon or desktop record.
	 */
	private void parseWindowOrder(ReceivingBuffer r, int pos) {
		int flags = u32(r, pos + 3);
		int p = pos + 7;
		Object order = null;
		if (0 != (flags & 0x01000000)) { // WINDOW_ORDER_TYPE_WINDOW
			p += 4; // windowId
			if (0 != (flags & 0x40000000)) { // WINDOW_ORDER_ICON
				IconWindowOrder icon = new IconWindowOrder();
				icon.decode(r, p, flags);
				order = icon;
			} else if (0 != (flags & 0x80000000)) { // WINDOW_ORDER_CACHED_ICON
				CachedIconWindowWndAltSecOrder icon = new CachedIconWindowWndAltSecOrder();
				icon.decode(r, p, flags);
				order = icon;
			} else if (0 == (flags & 0x20000000)) { // not WINDOW_ORDER_STATE_DELETED
				NewOrExistingWindowOrder window = new NewOrExistingWindowOrder();
				window.read(r, p, flags);
				order = window;
			}
		} else if (0 != (flags & 0x02000000)) { // WINDOW_ORDER_TYPE_NOTIFY
			p += 8; // windowId, notifyIconId
			if (0 == (flags & 0x20000000)) {
				NotifyWindowAltSecOrder notify = new NotifyWindowAltSecOrder();
				notify.read(r, p, flags);
				order = notify;
			}
		} else if (0 != (flags & 0x04000000)) { // WINDOW_ORDER_TYPE_DESKTOP
			if (0 == (flags & 0x00000001)) { // not WINDOW_ORDER_FIELD_DESKTOP_NONE
				DesktopWindowOrder desktop = new DesktopWindowOrder();
				desktop.parse(r, p, flags);
				order = desktop;
			}
		}
		if (AppGlobals.debugEnabled && order != null) {
			System.out.println("Window order: " + order);
		}
	}
}
