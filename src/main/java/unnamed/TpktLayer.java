/*
 * Carries RDP traffic in TPKT frames over a channel made by the ChannelFactory, and drives the
 * start of the X.224 connection. initialize() sends the connection request, and receive() parses
 * each incoming frame and dispatches it by the X224Layer's state. On Connection Confirm, receive()
 * applies the negotiated protocol and switches the channel to TLS, running CredSSP where NLA is
 * selected. It then builds the MCS layer's first PDU, after which Data TPDUs go to the MCS layer
 * and fast-path frames go to the event delegate. Outgoing frames are built back to front in a
 * GrowableByteBuffer, where an offset counts bytes back from the buffer's end, and are queued for
 * TpktSendThread, which writes each one to whatever transportLayer holds at that moment.
 * initialize() needs setX224Layer first, receive() also uses clientInfo and the event handler, and
 * uninitialize() ends a connection before the next initialize().
 */
package unnamed;

import com.fenreto.rdplib.CertificateManager;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.mcs.McsLayer;
import com.fenreto.rdplib.x224.X224Layer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.security.cert.CertificateException;

import org.conscrypt.OpenSSLProvider;

import unnamed.CredSspClient.ProtocolLayerHolder;

public final class TpktLayer implements X224Transport {
    /**
     * Public so the owner can set it; the factory gets it in initialize(), receive() posts the
     * negotiated protocol to its activity, and the send thread reports write failures to it.
     */
    public RdpClientEngine clientInfo;
    /**
     * May be replaced by a TlsTransport in connectTls; the send thread, fill() and
     * TpktOutputStream read this field on every write or read, so they move to the new layer at
     * once.
     */
    RdpChannel transportLayer;
    private ResponseReceivedDelegate delegate;
    private TpktSendThread sendThread;
    /**
     * Buffers waiting for TpktSendThread; made once in the constructor and reused across
     * connections, which is why uninitialize() clears it.
     */
    LinkedBlockingQueue<ByteBuffer> sendQueue;
    /**
     * Set only by connectTls and nulled by uninitialize(); executeCredSsp passes null to the
     * CredSSP client unless connectTls ran first in this connection.
     */
    private ByteSource securityLayer;
    private final CertificateManager certConfig;
    private final ReceiveBuffer receiveBuffer;
    private X224Layer x224Layer;
    private final CredSspClient credSspHandler;
    private final ChannelFactory layerFactory;
    /**
     * False when the socket itself was wrapped in TLS, true when a TlsTransport wraps the channel;
     * handed to the CredSSP client as its last argument.
     */
    private boolean isCredSsp;
    private int flags;

    @Override
    public void sendData(GrowableByteBuffer buf, int p, int len) {
        // writeHeaderBytes places a header in front of the payload at offset p and returns the
        // frame's new start offset, so the queued length is len plus the start - p header bytes.
        int start = ConnectionFactory.writeHeaderBytes(buf, p, len);
        this.enqueue(buf, start, len + start - p);
    }

    @Override
    public void enqueue(GrowableByteBuffer buf, int p, int length) {
        // For example, with capacity 128, p 20 and length 20, position becomes 108 and limit 128,
        // so exactly the last 20 bytes are queued.
        try {
            // Offsets count back from the end of the buffer
            ((Buffer) buf.buffer).position(buf.buffer.capacity() - p);
            ((Buffer) buf.buffer).limit(buf.buffer.position() + length);
            // The caller's own ByteBuffer goes on the queue, not a copy, so its contents, position
            // and limit must stay untouched until the send thread has written it.
            this.sendQueue.put(buf.buffer);
        } catch (Throwable thrown) {
            // An InterruptedException from put() escapes unchanged even though this method
            // declares no checked exceptions.
            throw rethrow(thrown);
        }
    }

    /**
     * certConfig may be null; TLS then accepts any certificate and getCertificateError() returns
     * null.
     */
    public TpktLayer(ChannelFactory layerFactory, CertificateManager certConfig) {
        this.flags = 0;
        this.x224Layer = null;
        this.sendQueue = new LinkedBlockingQueue<>();
        this.certConfig = certConfig;
        this.layerFactory = layerFactory;
        this.receiveBuffer = new ReceiveBuffer();
        this.credSspHandler = new CredSspClient();
    }

    @Override
    public void setEventHandler(ResponseReceivedDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setX224Layer(X224Layer x224Layer) {
        this.x224Layer = x224Layer;
    }

    @Override
    public void initialize() throws RdplibException, IOException, InterruptedException {
        if (AppGlobals.debugEnabled) {
            System.out.println("Entering TpktLayer.initialize");
        }
        // Bytes left from an earlier connection, or from a read cut short, are dropped
        this.receiveBuffer.buffer = null;
        this.transportLayer = this.layerFactory.createChannel(this.clientInfo);
        this.sendThread = new TpktSendThread(this);
        this.transportLayer.open();
        // The send thread is created before open() but started only after it, so every buffer it
        // takes is written to an opened channel.
        this.sendThread.start();

        X224Layer x224Layer;
        int off;
        x224Layer = this.x224Layer;

        // The request block is written back to front: byte 1 at offset 8, byte 0 at 7, the
        // little-endian short 8 at 6 and the protocol int at 4, so the stream reads 01 00 08 00
        // and then the four protocol bytes.
        GrowableByteBuffer data = new GrowableByteBuffer(128);
        DisplayIntHolder value = new DisplayIntHolder();

        value.value = x224Layer.securityProtocol;
        data.putIntLittleEndian(4, value.value);

        data.putShortLittleEndian(6, 8);

        data.ensureCapacity(7);
        data.buffer.put(data.buffer.capacity() - 7, (byte) 0);
        data.ensureCapacity(8);
        data.buffer.put(data.buffer.capacity() - 8, (byte) 1);
        off = 8;
        // A cookie fills offsets cookieLength + 8 down to 9, just in front of the request block;
        // with a 20-byte cookie, off becomes 28.
        if (x224Layer.cookie != null && x224Layer.cookieLength > 0) {
            off = x224Layer.cookieLength + 8;
            data.putBytes(off, x224Layer.cookie, 0, x224Layer.cookieLength);
        }
        // Because offsets count from the end, off equals the number of bytes written, so it serves
        // as both position and length; passing startIdx as sendData's length likewise makes
        // enqueue send everything from startIdx to the buffer's end.
        int startIdx = PacketHeaderWriter.writeHeader(data, off, off + 0);
        x224Layer.transport.sendData(data, startIdx, startIdx + 0);
        // receive() reads this state to treat the next X.224 PDU as the Connection Confirm.
        x224Layer.state = X224Layer.State.WAITING_CC;
    }

    @Override
    public void uninitialize() {
        if (AppGlobals.debugEnabled) {
            System.out.println("Entering TpktLayer.uninitialize");
        }
        // Must follow initialize(), since sendThread and transportLayer are used without null
        // checks; the interrupt ends the send thread while it waits in take().
        this.sendThread.interrupt();
        if (this.credSspHandler.writingThread != null) {
            this.credSspHandler.writingThread.interrupt();
        }
        if (this.credSspHandler.readingThread != null) {
            this.credSspHandler.readingThread.interrupt();
        }
        boolean retry = true;
        while (retry) {
            try {
                this.sendThread.join();
                // Buffers still queued are dropped, so the next connection's send thread, which
                // shares this queue, does not send them.
                this.sendQueue.clear();
                retry = false;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        try {
            this.transportLayer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.transportLayer = null;
        this.securityLayer = null;
        this.sendThread = null;
    }

    @Override
    public void receive() throws RdplibException, IOException, InterruptedException, InvalidKeyException, KeyManagementException, NoSuchAlgorithmException, CertificateException {
        // consume(n) returns where the next n bytes start in the array; the first byte decides
        // between TPKT and fast-path framing.
        ByteStreamReader reader = this.receiveBuffer;
        int startOffset = reader.consume(1);
        int result = reader.array[startOffset] & 0xFF;
        // TPKT version 3; anything else is a fast-path PDU
        if (3 == result) {
            // Skips the reserved byte that follows the version.
            this.receiveBuffer.consume(1);
            ByteStreamReader reader2 = this.receiveBuffer;
            int tpktStartOffset = reader2.consume(2);
            // The TPKT length counts its own four header bytes, already consumed; a length of
            // 0x0013 leaves 15 bytes.
            final int length = (reader2.buffer.getShort(tpktStartOffset) & 0xFFFF) - 4;
            // The whole X.224 payload is consumed before dispatch, so PDUs that are ignored below
            // still leave the stream aligned on the next frame.
            int offSet = this.receiveBuffer.consume(length);
            X224Layer pdu = this.x224Layer;
            ReceivingBuffer data = this.receiveBuffer.reader;
            // The static X224Layer.defaultInstance is shared scratch space: x gets the length
            // indicator plus its own byte, and y gets the PDU code that the switches below read
            // back.
            Point header = X224Layer.defaultInstance;
            header.x = (data.buffer.get(offSet) & 0xFF) + 1;
            int pos = offSet + 1;
            int pduCode = data.buffer.get(pos) & 0xFF;
            header.y = pduCode;
            pos++;
            // In INITIAL and any unlisted state, the PDU is dropped.
            switch (pdu.state) {
                default:
                    break;
                case INITIAL: {
                    break;
                }
                case WAITING_CC: {
                    switch (X224Layer.defaultInstance.y) {
                        case 208: {
                            // Skips the five fixed bytes after the code to reach the optional
                            // negotiation block.
                            pos += 5;
                            // The block needs 8 bytes after the 7 already passed: type, flags, a
                            // 2-byte length and a 4-byte value; if fewer remain, securityProtocol
                            // drops to 0.
                            if ((length - (pos - offSet)) >= 8) {
                                pduCode = (data.buffer.get(pos) & 0xFF);
                                pos++;
                                // Type 2 carries the selected protocol and type 3 a failure code;
                                // any other type leaves securityProtocol at the requested value.
                                switch (pduCode) {
                                    case 2: {
                                        PointPair v796 = new PointPair();
                                        v796.first = data.buffer.get(pos) & 0xFF;
                                        // pos now points at the flags byte, so pos + 1 + 2 skips
                                        // the flags and the length to reach the little-endian
                                        // value; the order change stays on data.buffer afterwards.
                                        data.buffer.order(ByteOrder.LITTLE_ENDIAN);
                                        v796.second = data.buffer.getInt(pos + 1 + 2);
                                        pdu.securityProtocol = v796.second;
                                        break;
                                    }
                                    case 3: {
                                        IntHolder v796 = new IntHolder();
                                        data.buffer.order(ByteOrder.LITTLE_ENDIAN);
                                        v796.value = data.buffer.getInt(pos + 1 + 2);
                                        // Failure 2 with a non-zero request resets
                                        // securityProtocol to 0 before throwing, so a new
                                        // initialize() with this X224Layer requests 0; if the
                                        // request was already 0, failure 2 falls through to the
                                        // message below.
                                        if (v796.value == 2 && pdu.securityProtocol != 0) {
                                            pdu.securityProtocol = 0;
                                            throw new RdplibException(pdu.settings);
                                        }
                                        // An unknown failure code throws with an empty message.
                                        String errorMsg = "";
                                        switch (v796.value) {
                                            case 1: {
                                                errorMsg = "The server requires that the client support Enhanced RDP Security (section 5.4) with either TLS 1.0 (section 5.4.5.1) or CredSSP (section 5.4.5.2). If only CredSSP was requested then the server only supports TLS.";
                                                break;
                                            }
                                            case 2: {
                                                errorMsg = "The server is configured to only use Standard RDP Security mechanisms (section 5.3) and does not support any External Security Protocols (section 5.4.5).";
                                                break;
                                            }
                                            case 3: {
                                                errorMsg = "The server does not possess a valid server authentication certificate and cannot initialize the External Security Protocol Provider (section 5.4.5).";
                                                break;
                                            }
                                            case 4: {
                                                errorMsg = "The list of requested security protocols is not consistent with the current security protocol in effect. This error is only possible when the Direct Approach (see sections 5.4.2.2 and 1.3.1.2 is used and an External Security Protocol (section 5.4.5) is already being used.";
                                                break;
                                            }
                                            case 5: {
                                                errorMsg = "The server requires that the client supports NLA (CredSSP). Select the 'SSL(TLS) with NLA' security layer option in the connection settings.";
                                                break;
                                            }
                                        }
                                        throw new RdplibException(errorMsg);
                                    }
                                }
                            } else {
                                pdu.securityProtocol = 0;
                            }
                            // Bit 0x1 asks for TLS and bit 0x2 for NLA: a value of 1 gives TLS
                            // only, while 2 or 3 give TLS followed by CredSSP.
                            boolean useTls = 0 != (pdu.securityProtocol & 1);
                            boolean useNla = 0 != (pdu.securityProtocol & 2);
                            if (useTls || useNla) {
                                OpenSSLProvider provider = null;
                                if (useNla) {
                                    // The provider is registered at most once per X224Layer,
                                    // tracked by initialized; TLS alone passes null, so connectTls
                                    // falls back to the default TLS context.
                                    if (!pdu.initialized) {
                                        if (pdu.sslProvider != null) {
                                            Security.addProvider(pdu.sslProvider);
                                        }
                                        pdu.initialized = true;
                                    }
                                    provider = pdu.sslProvider;
                                }
                                pdu.transport.connectTls(provider);
                            }
                            if (useNla) {
                                // A missing or empty user name or password throws before any
                                // CredSSP bytes are sent.
                                if (pdu.userName == null || pdu.userName.length() == 0 || pdu.password == null || pdu.password.length() == 0) {
                                    throw new RdplibException(pdu.callback);
                                }
                                pdu.transport.executeCredSsp(pdu.domain, pdu.userName, pdu.password, pdu.clientName, new ProtocolLayerHolder(pdu));
                            }
                            // Copied into a final local for the lambda, which runs later through
                            // postRunnable.
                            final int selectedProtocol = pdu.securityProtocol;
                            this.clientInfo.activity.postRunnable(() -> this.clientInfo.activity.onSecurityNegotiated(selectedProtocol));
                            // The MCS PDU below is built last block first: the channel list, then
                            // a two-int block, then the settings block, each closed by a header
                            // carrying its length.
                            pdu.state = X224Layer.State.CONNECTED;
                            McsLayer layer = pdu.mcsLayer;
                            GrowableByteBuffer buffer = new GrowableByteBuffer(128);
                            // Each of the MCS layer's channels becomes a name/id pair; with no
                            // channels, the array is empty.
                            NamedInt[] list = new NamedInt[layer.channels.length];
                            int offsetVal1 = 0;
                            for (; offsetVal1 < layer.channels.length; ++offsetVal1) {
                                final String name = layer.channels[offsetVal1].getName();
                                final int id = layer.channels[offsetVal1].getId();
                                list[offsetVal1] = new NamedInt(name, id);
                            }
                            final int bufferEnd = TransportFactory.encodeFixedPacket(buffer, ConnectionErrorHandler.encodeArray(buffer, list));
                            PointHolder holder = new PointHolder();
                            holder.y = 0;
                            // When encrypted, x is 0 and y is 2; otherwise y is 0x11, and a
                            // connected layer adds 0x2 and sends pduCount in x, giving y = 0x13.
                            if (layer.encrypted) {
                                holder.x = 0;
                                holder.y |= 2;
                            }
                            else {
                                holder.y |= 0x1;
                                holder.y |= 0x10;
                                if (layer.connected) {
                                    holder.x = layer.pduCount;
                                    holder.y |= 0x2;
                                }
                            }
                            // y is stored at the higher offset, so it comes before x in the
                            // stream; the length passed to writeHeader is the 8 value bytes.
                            int offsetVal2 = bufferEnd + 4;
                            buffer.putIntLittleEndian(offsetVal2, holder.x);
                            offsetVal2 += 4;
                            buffer.putIntLittleEndian(offsetVal2, holder.y);
                            final int coreStart = PacketHeaderWriter.writeHeader(buffer, offsetVal2, 49156, offsetVal2 - bufferEnd);
                            offsetVal2 = coreStart;
                            // channelJoinInfo is rebuilt on each Connection Confirm from the MCS
                            // layer's current values; port carries the lower layer's
                            // securityProtocol.
                            layer.channelJoinInfo = new ConnectionSettings();
                            layer.channelJoinInfo.port = layer.lowerLayer.securityProtocol;
                            layer.channelJoinInfo.pendingLength = layer.pendingLength;
                            layer.channelJoinInfo.securityFlags = layer.securityFlags;
                            layer.channelJoinInfo.version = 51713;
                            layer.channelJoinInfo.requestedChannelId = layer.requestedChannelId;
                            layer.channelJoinInfo.reserved = 0;
                            layer.channelJoinInfo.lastError = layer.lastError;
                            layer.channelJoinInfo.protocolVersion = 4;
                            layer.channelJoinInfo.zero = 0;
                            layer.channelJoinInfo.clientBuild = 12;
                            layer.channelJoinInfo.clientName = "";
                            layer.channelJoinInfo.clientProductId = 51713;
                            layer.channelJoinInfo.keyboardType = 15;
                            // A bufferSize of 32 is sent as colorDepth 24 with flag 0x2, so flags
                            // end at 0x23; a bufferSize of 16 gives colorDepth 16 and flags 0x21.
                            layer.channelJoinInfo.colorDepth = ((layer.bufferSize == 32) ? 24 : layer.bufferSize);
                            layer.channelJoinInfo.flags = ((layer.bufferSize == 32) ? 2 : 0);
                            layer.channelJoinInfo.flags |= 0x21;
                            layer.channelJoinInfo.guid = "194DE2F2-DBCD-47cb-B31F-0DF36A9";
                            layer.channelJoinInfo.segmentSize = layer.segmentSize;
                            final ConnectionSettings settings = layer.channelJoinInfo;
                            // Fields are written last to first, and each step before a put equals
                            // that field's width (1 for a byte, 2 for a short, 4 for an int),
                            // because a value put at offset n starts n bytes before the buffer's
                            // end; the padded strings return the offset past their fixed-size
                            // field.
                            offsetVal2 += 4;
                            buffer.putIntLittleEndian(offsetVal2, settings.port);
                            offsetVal2 += 1;
                            buffer.ensureCapacity(offsetVal2);
                            buffer.buffer.put(buffer.buffer.capacity() - offsetVal2, (byte) 0);
                            offsetVal2 += 1;
                            buffer.ensureCapacity(offsetVal2);
                            buffer.buffer.put(buffer.buffer.capacity() - offsetVal2, (byte) settings.segmentSize);
                            offsetVal2 = FixedStringWriter.writePaddedUnicodeString(buffer, settings.guid, offsetVal2, 64) + 2;
                            buffer.putShortLittleEndian(offsetVal2, settings.flags);
                            offsetVal2 += 2;
                            buffer.putShortLittleEndian(offsetVal2, settings.keyboardType);
                            offsetVal2 += 2;
                            buffer.putShortLittleEndian(offsetVal2, settings.colorDepth);
                            offsetVal2 += 4;
                            buffer.putIntLittleEndian(offsetVal2, 0);
                            offsetVal2 += 2;
                            buffer.putShortLittleEndian(offsetVal2, 1);
                            offsetVal2 += 2;
                            buffer.putShortLittleEndian(offsetVal2, settings.clientProductId);
                            offsetVal2 = FixedStringWriter.writePaddedUnicodeString(buffer, settings.clientName, offsetVal2, 64) + 4;
                            buffer.putIntLittleEndian(offsetVal2, settings.clientBuild);
                            offsetVal2 += 4;
                            buffer.putIntLittleEndian(offsetVal2, 0);
                            offsetVal2 += 4;
                            buffer.putIntLittleEndian(offsetVal2, settings.protocolVersion);
                            offsetVal2 = FixedStringWriter.writePaddedUnicodeString(buffer, settings.lastError, offsetVal2, 32) + 4;
                            buffer.putIntLittleEndian(offsetVal2, 0);
                            offsetVal2 += 4;
                            buffer.putIntLittleEndian(offsetVal2, settings.requestedChannelId);
                            offsetVal2 += 2;
                            buffer.putShortLittleEndian(offsetVal2, 43523);
                            offsetVal2 += 2;
                            buffer.putShortLittleEndian(offsetVal2, settings.version);
                            offsetVal2 += 2;
                            buffer.putShortLittleEndian(offsetVal2, settings.securityFlags);
                            offsetVal2 += 2;
                            buffer.putShortLittleEndian(offsetVal2, settings.pendingLength);
                            offsetVal2 += 4;
                            buffer.putIntLittleEndian(offsetVal2, 524292);
                            // The settings block's header length is the number of bytes written
                            // since coreStart.
                            offsetVal2 = PacketHeaderWriter.writeHeader(buffer, offsetVal2, 49153, offsetVal2 - coreStart);
                            final int clientInfoEnd = SystemUiController.writeHeader(buffer, offsetVal2, offsetVal2 + 0);
                            final DerObject derStream = new DerObject();
                            // flags holds clientInfoEnd, the count of every byte written so far;
                            // here it becomes the length under tag 4, and below it cancels out of
                            // the final length.
                            derStream.flags = clientInfoEnd + 0;
                            int offsetVal3 = BerCodec.writeLength(buffer, clientInfoEnd, 4, derStream.flags);
                            int recLength = DerObject.NO_LIMIT.write(buffer, offsetVal3);
                            offsetVal3 = DerObject.VERSION_TWO.write(buffer, recLength);
                            recLength = DerObject.TARGET_PARAMETERS.write(buffer, offsetVal3) + 1;
                            // A single 0xFF byte, then wrapped as tag 1 with length 1.
                            buffer.ensureCapacity(recLength);
                            buffer.buffer.put(buffer.buffer.capacity() - recLength, (byte) 255);
                            offsetVal3 = BerCodec.writeLength(buffer, recLength, 1, 1);
                            derStream.extra = new byte[1];
                            derStream.extra[0] = 1;
                            // extra and key are each set to the single byte 1 just above, so each
                            // is written as tag 4, length 1, value 1.
                            if (derStream.extra != null) {
                                final int extraLength = offsetVal3 + derStream.extra.length;
                                final byte[] bytes = derStream.extra;
                                buffer.ensureCapacity(extraLength);
                                ((Buffer) buffer.buffer).position(buffer.buffer.capacity() - extraLength);
                                buffer.buffer.put(bytes);
                                offsetVal3 = BerCodec.writeLength(buffer, extraLength, 4, derStream.extra.length);
                            }
                            else {
                                offsetVal3 = BerCodec.writeLength(buffer, offsetVal3, 4, 0);
                            }
                            derStream.key = new byte[1];
                            derStream.key[0] = 1;
                            if (derStream.key != null) {
                                final int keyLength = offsetVal3 + derStream.key.length;
                                final byte[] keyBytes = derStream.key;
                                buffer.ensureCapacity(keyLength);
                                ((Buffer) buffer.buffer).position(buffer.buffer.capacity() - keyLength);
                                buffer.buffer.put(keyBytes);
                                offsetVal3 = BerCodec.writeLength(buffer, keyLength, 4, derStream.key.length);
                            }
                            else {
                                offsetVal3 = BerCodec.writeLength(buffer, offsetVal3, 4, 0);
                            }
                            // Because derStream.flags equals clientInfoEnd, this length works out
                            // to offsetVal3 itself, the size of the whole body behind the outer
                            // tag.
                            offsetVal3 = BerCodec.writeLength(buffer, offsetVal3, 32613, derStream.flags + offsetVal3 - clientInfoEnd);
                            // Uses the same offset-as-length convention as initialize(); the MCS
                            // layer then waits for the server's reply.
                            layer.lowerLayer.sendData(buffer, offsetVal3, offsetVal3 + 0);
                            layer.state = McsLayer.State.WAITING_CONNECT_RESPONSE;
                            break;
                        }
                        default: {
                            String errorMessage = "Received unexpected X224 PDU code: " + X224Layer.defaultInstance.y + " while waiting for Connection Confirm";
                            throw new RdplibException(errorMessage);
                        }
                    }
                    break;
                }
                case CONNECTED: {
                    switch (X224Layer.defaultInstance.y) {
                        // Other PDU codes while CONNECTED are dropped; their bytes were already
                        // consumed.
                        default: {
                            break;
                        }
                        case 240: {
                            // X.224 Data TPDU: the EOT byte follows the length indicator and the code
                            final int mcsStartIdx = pos + 1;
                            // After the 3 bytes of length indicator, code and EOT, the rest of the
                            // frame (length - 3 bytes) goes to the MCS layer.
                            pdu.mcsLayer.onDataReceived(data, mcsStartIdx, length - (mcsStartIdx - offSet));
                            break;
                        }
                    }
                    break;
                }
            }
        }
        else {
            // The low two bits of the first byte must be 0; bit 0x80 marks the update as
            // encrypted.
            if ((result & 0x3) != 0x0) {
                throw new RdplibException("Unexpected action code for fast path update: " + (result & 0x3));
            }
            final int encryptFlag = result & 0x80;
            final boolean encrypted = 0 != encryptFlag;
            startOffset = this.receiveBuffer.consume(1);
            int size = this.receiveBuffer.array[startOffset] & 0xFF;
            // addLength counts the header bytes that size includes: the first byte plus one length
            // byte, or plus two.
            int addLength = 1 + 1;
            // Two-byte length when the high bit is set
            if (0 != (size & 0x80)) {
                final ByteStreamReader reader2 = this.receiveBuffer;
                final int startOffset2 = reader2.consume(1);
                final int readByte = (reader2.array[startOffset2] & 0xFF);
                // For example, 0x81 0x2C gives (0x01 << 8) + 0x2C = 300 and a 297-byte payload,
                // while a single 0x10 gives 16 - 2 = 14.
                size = (size & ~0x80) << 8;
                size += readByte;
                addLength++;
            }
            final int dataOffset = size - addLength;
            final int dataStart = this.receiveBuffer.consume(dataOffset);
            // The delegate gets the reader over the same array, with the payload's offset, its
            // size and the encryption flag.
            this.delegate.onFastPathUpdate(this.receiveBuffer.reader, dataStart, dataOffset, encrypted);
        }
    }

    @Override
    public void connectTls(final OpenSSLProvider sslProvider) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        if (AppGlobals.debugEnabled) {
            System.out.println("Entering TpktLayer.connectTls");
        }
        if (this.transportLayer instanceof SocketTransport) {
            // On a plain socket, the connected socket itself is wrapped in TLS.
            final SocketTransport layer = (SocketTransport)this.transportLayer;
            this.securityLayer = layer;
            // Without a certificate manager every certificate is accepted, as TlsTransport does
            TrustManager[] trustManagers = new TrustManager[] { new TrustAllManager() };
            if (this.certConfig != null) {
                trustManagers = new TrustManager[] { new CertificateManager.ServerTrustManager(this.certConfig, layer.serverName) };
            }
            SSLContext ctx;
            if (sslProvider != null) {
                try {
                    // An unknown provider name becomes an unchecked RuntimeException.
                    ctx = SSLContext.getInstance("TLS", sslProvider.getName());
                }
                catch (NoSuchProviderException e) {
                    throw new RuntimeException(e);
                }
            }
            else {
                ctx = SSLContext.getInstance("TLS");
            }
            ctx.init(null, trustManagers, null);
            // The TLS socket wraps the existing one with autoClose true, so closing it also closes
            // the underlying socket.
            layer.socket = ctx.getSocketFactory().createSocket(layer.socket, layer.serverName, layer.port, true);
            // The handshake runs here, on the protocol thread: left to the first write, the sending
            // thread ran it and closed the socket on a rejected certificate before it reported the
            // error, so the protocol thread's read saw only "Socket is closed"
            ((SSLSocket) layer.socket).startHandshake();
            // New streams are required, since the old ones belong to the unencrypted socket.
            layer.input = new DataInputStream(new BufferedInputStream(layer.socket.getInputStream()));
            layer.output = new DataOutputStream(new BufferedOutputStream(layer.socket.getOutputStream()));
            this.isCredSsp = false;
        }
        else {
            // Any other channel is wrapped by TlsTransport, which also replaces transportLayer, so
            // every later read and write goes through it.
            final TlsTransport tlsLayer = new TlsTransport(this.certConfig, this.transportLayer, sslProvider);
            this.securityLayer = tlsLayer;
            this.transportLayer = tlsLayer;
            this.isCredSsp = true;
        }
    }

    @Override
    public void executeCredSsp(final String domain, final String userName, final String password, final String clientName, final ProtocolLayerHolder holder) {
        if (AppGlobals.debugEnabled) {
            System.out.println("Entering TpktLayer.executeCredSsp");
        }
        // Output is buffered over TpktOutputStream, which writes directly to transportLayer on
        // this thread rather than through the send queue; bytes reach the channel only when the
        // buffer fills or is flushed.
        final Asn1OutputStream stream = new Asn1OutputStream(new DataOutputStream(new BufferedOutputStream(new TpktOutputStream(this))));
        final DerParser parser = new DerParser(new TpktInputStream(this));
        this.credSspHandler.authenticate(domain, userName, password, this.securityLayer, stream, parser, clientName, holder, this.isCredSsp);
    }

    @Override
    public CertificateManager.CertificateError getCertificateError() {
        if (this.certConfig == null) {
            return null;
        }
        return this.certConfig.lastError;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    static final class TpktSendThread extends Thread
    {
        /**
         * Weak, so the thread by itself does not keep the layer reachable.
         */
        private WeakReference<TpktLayer> obj;
        
        TpktSendThread(final TpktLayer instance) {
            super("TPKT Layer Sending Thread");
            this.obj = new WeakReference<TpktLayer>(instance);
        }
        
        @Override
        public final void run() {
            if (AppGlobals.debugEnabled) {
                System.out.println("Starting TPKT Layer Sending Thread");
            }
            // The layer is fetched once, but each pass through the loop reads its current
            // transportLayer.
            final TpktLayer pdu = this.obj.get();
            try {
                while (true) {
                    // take() blocks until a buffer arrives; an interrupt from uninitialize() ends
                    // the loop quietly, while a write failure is reported to clientInfo and also
                    // ends the thread.
                    final ByteBuffer buffer = pdu.sendQueue.take();
                    pdu.transportLayer.write(buffer);
                }
            }
            catch (IOException e) {
                pdu.clientInfo.reportException(e);
            }
            catch (InterruptedException e2) {
                if (AppGlobals.debugEnabled) {
                    e2.printStackTrace(System.out);
                }
            }
            if (AppGlobals.debugEnabled) {
                System.out.println("Finishing TPKT Layer Sending Thread");
            }
        }
    }
    
    final class ReceiveBuffer extends ByteStreamReader
    {
        ReceivingBuffer reader;
        private TpktLayer owner;
        
        public ReceiveBuffer() {
            super(51200);
            this.owner = TpktLayer.this;
        }
        
        @Override
        public final void fill(final int size) throws IOException, InterruptedException {
            // A read may bring fewer bytes than asked for, so reading repeats until the buffer's
            // position reaches size.
            do {
                this.owner.transportLayer.read(this.buffer);
            } while (this.buffer.position() < size);
        }
        
        @Override
        public final void onAllocated() {
            // reader wraps the same backing array, so offsets returned by consume index it
            // directly; it is rebuilt on each onAllocated call.
            this.reader = new ReceivingBuffer(this.buffer.array());
        }
    }
}
