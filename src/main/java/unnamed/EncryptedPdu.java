/*
 * Builds an outgoing signed PDU. encodeHeader writes a sequence number, a zero short, the context
 * id and then the payload at 4-, 2- and 8-byte alignments. encodeHeaderAt then signs the bytes
 * written from a given start and appends the 16-byte result. The constructor records the first and
 * last fragment flags in the inherited header. The decoding, dispatching and encrypt overrides
 * throw RuntimeException.
 */
package unnamed;

import java.nio.Buffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Outgoing PDU whose payload is followed by a 16-byte signature.
 */
public final class EncryptedPdu extends RpcPdu {

    private final NtlmV2Context signer;
    private final int sequenceNumber;
    private final byte[] payload;
    private final int payloadOffset;
    private final int payloadLength;
    private final int contextId;
    private final int reserved = 0;

    private final UuidValue cachedBuffer = null;

    @Override
    final int getPduType() {
	return 0;
    }

    @Override
    final int getPduLength() {
	// Equals the 16 bytes of signature that encodeHeaderAt appends.
	return 0x10;
    }

    @Override
    final void decrypt(RpcBuffer buffer) {
	throw new RuntimeException();
    }

    @Override
    public final boolean isAcceptable(RpcConnection c, IndexedValue calls) {
	throw new RuntimeException();
    }

    @Override
    public final void verifyAndDecode(RpcBuffer cb) {
	throw new RuntimeException();
    }

    @Override
    final void encodeHeader(RpcBuffer cb) {
	int value = sequenceNumber;
	// Align

	int mod = cb.buffer.position() % 4;
	if (mod > 0) {
	    int adj = 4 - mod;
	    ((Buffer) cb.buffer).position(cb.buffer.position() + adj);
	}
	cb.ensureCapacity(4);
	cb.buffer.putInt(value);
	value = 0;
	// Align
	mod = cb.buffer.position() % 2;
	if (mod > 0) {
	    int adj = 2 - mod;
	    ((Buffer) cb.buffer).position(cb.buffer.position() + adj);
	}
	cb.ensureCapacity(2);
	cb.buffer.putShort((short) value);
	value = contextId;
	// Align
	mod = cb.buffer.position() % 2;
	if (mod > 0) {
	    int adj = 2 - mod;
	    ((Buffer) cb.buffer).position(cb.buffer.position() + adj);
	}
	cb.ensureCapacity(2);
	cb.buffer.putShort((short) value);
	// Align
	mod = cb.buffer.position() % 8;
	if (mod > 0) {
	    int adj = 8 - mod;
	    ((Buffer) cb.buffer).position(cb.buffer.position() + adj);
	}
	// Copies payloadLength bytes from payloadOffset of the caller's array, which the constructor
	// stored by reference.
	byte[] buffer = payload;
	int from = payloadOffset;
	int nbytes = payloadLength;
	cb.ensureCapacity(nbytes);
	cb.buffer.put(buffer, from, nbytes);
    }

    @Override
    final void encrypt(RpcBuffer cb) {
	throw new RuntimeException();
    }

    // Signs everything written since start and appends the signature
    @Override
    final void encodeHeaderAt(RpcBuffer cb, int start) {
	byte[] mac;
	// Signs from start up to the current position. start is shifted by arrayOffset because the
	// signer works on the backing array, so the buffer must be array-backed. Checked crypto
	// exceptions are rethrown unchecked.
	try {
	    mac = signer.sign(cb.buffer.array(), cb.buffer.arrayOffset()
		    + start, cb.buffer.position() - start);
	} catch (InvalidKeyException e) {
	    throw new RuntimeException(e);
	} catch (NoSuchAlgorithmException e) {
	    throw new RuntimeException(e);
	}
	cb.ensureCapacity(0x10);
	cb.buffer.put(mac);
    }

    @Override
    public final void dispatch(RpcConnection c, ByteSink2 inSink) {
	throw new RuntimeException();
    }

    @Override
    public final ByteArrayBlock handleRequest(RpcConnection connection) {
	throw new RuntimeException();
    }

    EncryptedPdu(boolean first, boolean last, int pduType, int callId,
	    NtlmV2Context signer, int sequenceNumber, int contextId, byte[] buf,
	    int from, int nbytes) {
	super(pduType, callId);
	this.signer = signer;
	this.sequenceNumber = sequenceNumber;
	this.contextId = contextId;
	this.payload = buf;
	this.payloadOffset = from;
	this.payloadLength = nbytes;
	// Bit 1 marks the first fragment and bit 2 the last; NtlmAuthTrailer tests the same bits.
	header.packetFlags = 0;
	if (first)
	    header.packetFlags |= 1;
	if (last)
	    header.packetFlags |= 2;
    }

}
