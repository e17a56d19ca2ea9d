package unnamed;

import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Fast-path output from the server (MS-RDPBCGR 2.2.9.1.2) and fast-path input to it
 * (2.2.8.1.2). Output is decrypted, decompressed and reassembled here and each update handed to
 * the RDP layer; input events are sent raw, without TPKT, X.224 or MCS headers.
 */
public final class ChannelLayer implements ResponseReceivedDelegate {

    private static final int FASTPATH_FRAGMENT_SINGLE = 0x0;
    private static final int FASTPATH_FRAGMENT_LAST = 0x1;
    private static final int FASTPATH_FRAGMENT_FIRST = 0x2;
    private static final int FASTPATH_OUTPUT_COMPRESSION_USED = 0x2;

    private final RdpSecurity security;
    private final CompressionDecoder compressionDecoder;
    private final TpktLayer transport;
    public WeakReference<RdpLayer> rdpLayerRef = null;

    private byte[] fragments = null;
    private int fragmentsLength = 0;

    public ChannelLayer(RdpSecurity security, CompressionDecoder compressionDecoder, TpktLayer transport) {
        this.security = security;
        this.compressionDecoder = compressionDecoder;
        this.transport = transport;
    }

    /**
     * The PDU after fpOutputHeader and length: the 8-byte data signature when encrypted, then the
     * updates.
     */
    @Override
    public final void onFastPathUpdate(ReceivingBuffer r, int off, int len, boolean encrypted) throws RdplibException, IOException {
        if (4 == security.mcsLayer.encryptionLevel) {
            throw new RdplibException("FIPS level encryption is not currently supported.");
        }
        final int end = off + len;
        int pos = off;
        if (encrypted) {
            pos += 8;
            security.decrypt(r.buffer.array(), pos, end - pos);
        }
        final RdpLayer rdpLayer = rdpLayerRef.get();
        while (pos < end) {
            final int updateHeader = r.buffer.get(pos) & 0xff;
            pos++;
            final int updateCode = updateHeader & 0xf;
            final int fragmentation = (updateHeader >> 4) & 0x3;
            int compressionFlags = 0;
            if (0 != ((updateHeader >> 6) & FASTPATH_OUTPUT_COMPRESSION_USED)) {
                compressionFlags = r.buffer.get(pos) & 0xff;
                pos++;
            }
            final int size = (r.buffer.get(pos) & 0xff) | ((r.buffer.get(pos + 1) & 0xff) << 8);
            pos += 2;

            ReceivingBuffer data = r;
            int dataOffset = pos;
            int dataLength = size;
            if (0 != (compressionFlags & 0x80)) {
                compressionDecoder.close();
            }
            if (0 != (compressionFlags & 0x20)) {
                final int[] outOffset = new int[1];
                final int[] outLength = new int[1];
                final byte[] out = compressionDecoder.decompress(r.buffer.array(), pos, size, compressionFlags & 0xf,
                        0 != (compressionFlags & 0x40), outOffset, outLength);
                data = new ReceivingBuffer(out);
                dataOffset = outOffset[0];
                dataLength = outLength[0];
            }
            pos += size;

            if (FASTPATH_FRAGMENT_SINGLE != fragmentation) {
                if (FASTPATH_FRAGMENT_FIRST == fragmentation) {
                    fragmentsLength = 0;
                }
                if (fragments == null || fragments.length < fragmentsLength + dataLength) {
                    final byte[] grown = new byte[Math.max(fragmentsLength + dataLength, 2 * fragmentsLength + 16384)];
                    if (fragments != null) {
                        System.arraycopy(fragments, 0, grown, 0, fragmentsLength);
                    }
                    fragments = grown;
                }
                System.arraycopy(data.buffer.array(), dataOffset, fragments, fragmentsLength, dataLength);
                fragmentsLength += dataLength;
                if (FASTPATH_FRAGMENT_LAST != fragmentation) {
                    continue;
                }
                final byte[] whole = new byte[fragmentsLength];
                System.arraycopy(fragments, 0, whole, 0, fragmentsLength);
                data = new ReceivingBuffer(whole);
                dataOffset = 0;
                dataLength = fragmentsLength;
                fragmentsLength = 0;
            }
            dispatch(rdpLayer, updateCode, data, dataOffset, dataLength);
        }
    }

    /**
     * Drops a half-received fragmented update before a new connection.
     */
    public final void reset() {
        fragmentsLength = 0;
    }

    private static int readShort(ReceivingBuffer r, int pos) {
        return (r.buffer.get(pos) & 0xff) | ((r.buffer.get(pos + 1) & 0xff) << 8);
    }

    private static void dispatch(RdpLayer rdpLayer, int updateCode, ReceivingBuffer r, int off, int len) throws RdplibException {
        switch (updateCode) {
            case RdpLayer.FASTPATH_UPDATETYPE_ORDERS: {
                final int numberOrders = readShort(r, off);
                int pos = off + 2;
                for (int i = 0; i < numberOrders; i++) {
                    pos = rdpLayer.parseOrder(r, pos);
                }
                break;
            }
            case RdpLayer.FASTPATH_UPDATETYPE_BITMAP:
                if (1 != readShort(r, off)) {
                    throw new RdplibException("Incorrect update type in fast path bitmap update.");
                }
                rdpLayer.parseBitmapUpdate(r, off + 2);
                break;
            case RdpLayer.FASTPATH_UPDATETYPE_PALETTE:
                if (2 != readShort(r, off)) {
                    throw new RdplibException("Incorrect update type in fast path palette update.");
                }
                rdpLayer.parsePaletteUpdate(r, off + 2);
                break;
            case RdpLayer.FASTPATH_UPDATETYPE_SYNCHRONIZE:
                break;
            case RdpLayer.FASTPATH_UPDATETYPE_SURFCMDS:
                rdpLayer.parseSurfaceCommands(r, off, off + len);
                break;
            case RdpLayer.FASTPATH_UPDATETYPE_PTR_NULL:
            case RdpLayer.FASTPATH_UPDATETYPE_PTR_DEFAULT:
                rdpLayer.parseNullPointerUpdate();
                break;
            case RdpLayer.FASTPATH_UPDATETYPE_PTR_POSITION:
                rdpLayer.parsePointerPositionUpdate(r, off);
                break;
            case RdpLayer.FASTPATH_UPDATETYPE_COLOR:
                rdpLayer.parseColorPointerUpdate(r, off);
                break;
            case RdpLayer.FASTPATH_UPDATETYPE_CACHED:
                rdpLayer.parseCachedPointerUpdate(r, off);
                break;
            case RdpLayer.FASTPATH_UPDATETYPE_POINTER:
                rdpLayer.parseNewPointerUpdate(r, off);
                break;
            default:
                throw new RdplibException("Unrecognized Fast Path Update code: " + updateCode);
        }
    }

    /**
     * Sends the events as one fast-path input PDU: fpInputHeader (numEvents, encryption flag),
     * a one- or two-byte length, the data signature when encrypted, numEvents when over 15, the
     * events.
     */
    public final void send(FastPathInputEvent[] events) {
        final GrowableByteBuffer buffer = new GrowableByteBuffer(64 + 8 * events.length);
        int pos = 0;
        for (int i = events.length - 1; i >= 0; i--) {
            pos = events[i].encode(buffer, pos);
        }
        if (events.length > 15) {
            pos += 1;
            buffer.putByte(pos, events.length);
        }
        final int dataLength = pos;
        final boolean encrypted = 0 != security.mcsLayer.encryptionLevel;
        synchronized (security) {
            if (encrypted) {
                final byte[] data = buffer.buffer.array();
                final int start = buffer.buffer.capacity() - dataLength;
                final byte[] hash = RdpSecurity.saltedHash(security.macKey, security.keyLength, data, start, dataLength,
                        security.sha1TempDigest, security.md5TempDigest);
                security.encrypt(data, start, dataLength);
                pos += 8;
                buffer.putBytes(pos, hash, 0, 8);
            }
            final int total = pos + 1 + (pos + 2 < 0x80 ? 1 : 2);
            if (total < 0x80) {
                pos += 1;
                buffer.putByte(pos, total);
            } else {
                pos += 2;
                buffer.putShortBigEndian(pos, total | 0x8000);
            }
            pos += 1;
            buffer.putByte(pos, ((events.length > 15 ? 0 : events.length) << 2) | (encrypted ? 0x80 : 0));
            transport.enqueue(buffer, pos, pos);
        }
    }
}
