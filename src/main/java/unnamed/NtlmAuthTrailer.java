/*
 * Decodes an incoming signed PDU and routes its stub. encrypt reads a call id, a context length
 * and a pad length at aligned offsets, then copies the rest into stub. decrypt checks the NTLM
 * signature from the header start to the current position. isAcceptable reassembles fragments and
 * dispatch streams them to a ByteSink2; both rely on stub having been filled by encrypt. The
 * encoding overrides and handleRequest throw RuntimeException.
 */
package unnamed;

import com.fenreto.rpc.RpcException;

import java.nio.Buffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Incoming PDU whose stub is checked against an NTLM signature.
 */
public final class NtlmAuthTrailer extends RpcPdu {

    @Override
    final int getPduType() {
	return 2;
    }

    private final NtlmV2Context signer;
    private int callId;
    private int contextLength;
    private int padLength;
    private byte[] stub;

    @Override
    final void encrypt(RpcBuffer cb) {
	int value;
	// Align

	int mod = cb.buffer.position() % 4;
	if (mod > 0) {
	    int adj = 4 - mod;
	    ((Buffer) cb.buffer).position(cb.buffer.position() + adj);
	}
	value = cb.buffer.getInt();
	callId = value;
	// Align
	mod = cb.buffer.position() % 2;
	if (mod > 0) {
	    int adj = 2 - mod;
	    ((Buffer) cb.buffer).position(cb.buffer.position() + adj);
	}
	value = (int) (cb.buffer.getShort()) & 0xFFFF;
	contextLength = value;
	// One unsigned byte of pad length is read, then one byte is skipped unread.
	value = (int) cb.buffer.get() & 0xFF;
	padLength = value;
	cb.ensureCapacity(1);
	((Buffer) cb.buffer).position(cb.buffer.position() + 1);
	// Align
	mod = cb.buffer.position() % 8;
	if (mod > 0) {
	    int adj = 8 - mod;
	    ((Buffer) cb.buffer).position(cb.buffer.position() + adj);
	}

	// A negative size makes the allocation throw NegativeArraySizeException, and a size beyond the
	// remaining bytes makes get throw BufferUnderflowException.
	int size = this.header.callId - this.header.allocHint - 8
		- this.trailer.ndrMinor - cb.buffer.position();
	stub = new byte[size];
	byte[] buffer = stub;
	int nbytes = stub.length;
	cb.buffer.get(buffer, 0, nbytes);
    }

    @Override
    public final void encode(RpcBuffer cb) {
	throw new RuntimeException();

    }

    NtlmAuthTrailer(RpcHeader header, NtlmV2Context signer) {
	super(header);
	this.signer = signer;
    }

    @Override
    final int getPduLength() {
	throw new RuntimeException();
    }

    @Override
    final void encodeHeaderAt(RpcBuffer cb, int start) {
	throw new RuntimeException();
    }

    @Override
    final void encodeHeader(RpcBuffer cb) {
	throw new RuntimeException();
    }

    @Override
    final void decrypt(RpcBuffer cb) throws RpcException, GeneralSecurityException {
	// Lengths under 16 are rejected before any verification work.
	if (header.allocHint < 16)
	    throw new RpcException("Invalid NTLM signature length");
	try {
	    signer.verify(cb.buffer.array(), cb.buffer.arrayOffset()
		    + header.headerStart, cb.buffer.position()
		    - header.headerStart, cb.buffer);
	} catch (InvalidKeyException e) {
	    throw new RuntimeException(e);
	} catch (NoSuchAlgorithmException e) {
	    throw new RuntimeException(e);
	}
    }

    @Override
    public final boolean isAcceptable(RpcConnection c, IndexedValue calls)
	    throws RpcException {

	boolean first = (header.packetFlags & 1) != 0;
	boolean last = (header.packetFlags & 2) != 0;

	// A lone fragment is read straight from its stub. Otherwise the first fragment starts
	// c.rawBuffer, middle fragments append to it, and the last one appends, flips, reads and
	// clears it. Middle and last fragments need a rawBuffer left by an earlier first fragment.
	// Returns true only when calls.read has run.
	if (first && last) {
	    c.rawBuffer = new RpcBuffer(stub);
	    c.rawBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
	    calls.read(c.rawBuffer);
	    return true;
	}

	if (first) {
	    c.rawBuffer = new RpcBuffer(callId, 128);
	    c.rawBuffer.ensureCapacity(stub.length);
	    c.rawBuffer.buffer.put(stub);
	    return false;
	}

	if (last) {
	    c.rawBuffer.ensureCapacity(stub.length);
	    c.rawBuffer.buffer.put(stub);
	    c.rawBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
	    ((Buffer) c.rawBuffer.buffer).flip();
	    calls.read(c.rawBuffer);
	    c.rawBuffer = null;
	    return true;
	}

	c.rawBuffer.ensureCapacity(stub.length);
	c.rawBuffer.buffer.put(stub);
	return false;
    }

    @Override
    public final void dispatch(RpcConnection c, ByteSink2 inSink) throws RpcException {
	// Fragments without the last flag pass their whole stub through. For the last fragment, the
	// context id is removed from pendingCallbacks under its lock, and all but the final four bytes
	// are written. A stub under four bytes throws only after that removal.
	if (0 == (header.packetFlags & 2)) {
	    inSink.writeBytes(stub);
	    return;
	}
	synchronized (c.pendingCallbacks) {
	    c.pendingCallbacks.remove(Integer.valueOf(header.contextId));
	}
	if (stub.length > 4)
	    inSink.writeBytesPrefixed(stub, stub.length - 4);
	if (stub.length < 4)
	    throw new RpcException(
		    "Incorrect length of stub in last fragment of an asyncronous call");

	// Last four bytes hold a little-endian int
	int value = (stub[stub.length - 4] & 0xFF)
		| (stub[stub.length - 3] & 0xFF) << 8
		| (stub[stub.length - 2] & 0xFF) << 16
		| stub[stub.length - 1] << 24;
	// Example: trailing bytes 0x01 0x02 0x00 0x00 give 0x0201, which is 513.
	inSink.writeInt(value);
    }

    @Override
    public final ByteArrayBlock handleRequest(RpcConnection connection) {
	throw new RuntimeException();
    }
}
