/*
 * Base for RPC PDUs. readPdu reads the common header and picks the subclass from the packet type.
 * encode writes the subclass content after a reserved header slot, pads to 4 bytes, and appends a
 * trailer. It then fills the header's length fields and writes the header into the slot.
 * verifyAndDecode locates the trailer from those header fields and calls the subclass's encrypt
 * and decrypt steps around it.
 */
package unnamed;

import com.fenreto.rpc.RpcException;
import com.fenreto.rpc.RpcFaultException;

import java.nio.Buffer;
import java.security.GeneralSecurityException;

public abstract class RpcPdu {
    final RpcHeader header;
    final BindHeader trailer;

    public static RpcPdu readPdu(RpcBuffer buffer, NtlmV2Context ntlmContext) throws RpcException {
        RpcHeader header = new RpcHeader();
        header.read(buffer);

        // Types 3, 2, 13, 12 and 17 map to classes. Types 0, 11, 14 to 16, 18 and 19 are rejected
        // as not expected from a server, and any other type as unknown; both cases throw
        // RpcException.
        switch (header.packetType) {
            case 3:
                return new FaultResponse(header);
            case 2:
                return new NtlmAuthTrailer(header, ntlmContext);
            case 13:
                return new RejectBlock(header);
            case 12:
                return new ReadBlock(header);
            case 17:
                return new ShutdownPdu(header);
            case 0:
            case 11:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
                throw new RpcException("Unexpected RPC PDU to receive from a server, type: " + Integer.valueOf(header.packetType));
            default:
                throw new RpcException("Unexpected RPC PDU type: " + Integer.valueOf(header.packetType));
        }
    }

    /**
     * Constructor for outgoing PDUs; it sets the header fields from its arguments and fills the
     * trailer with fixed values.
     */
    RpcPdu(int callId, int callIdNumber) {
        this.header = new RpcHeader();
        this.header.contextId = callId;
        this.header.packetType = getPduType();
        this.trailer = new BindHeader();
        this.trailer.syntaxVersion = 10;
        this.trailer.ndrMajor = 5;
        this.trailer.contextId = callIdNumber;
    }

    /**
     * Constructor for received PDUs; it keeps the parsed header, and verifyAndDecode fills the
     * empty trailer later.
     */
    RpcPdu(RpcHeader header) {
        this.header = header;
        this.trailer = new BindHeader();
    }

    public void encode(RpcBuffer buffer) {
        int pduStartPos;
        int packetStartPos = buffer.buffer.position();

        // reserve room for the header, written last
        buffer.ensureCapacity(16);
        ((Buffer) buffer.buffer).position(buffer.buffer.position() + 16);
        // Subclass content goes right after the 16 reserved bytes.
        encodeHeader(buffer);

        pduStartPos = buffer.buffer.position();

        // pad to a 4-byte boundary
        int start = buffer.buffer.position();
        // For example, position 22 gives a remainder of 2 and moves to 24, storing a pad of 2 in
        // ndrMinor; position 24 needs no padding and stores 0.
        int size = start % 4;
        if (size > 0) {
            ((Buffer) buffer.buffer).position((4 - size) + start);
        }

        int padSize = buffer.buffer.position() - pduStartPos;
        this.trailer.ndrMinor = padSize;

        this.trailer.write(buffer);

        int packetEndPos = buffer.buffer.position();
        // callId becomes getPduLength plus the offset just past the trailer. verifyAndDecode
        // reverses this by seeking to callId - allocHint - 8.
        this.header.allocHint = getPduLength();
        this.header.callId = this.header.allocHint + packetEndPos;

        ((Buffer) buffer.buffer).position(packetStartPos);
        this.header.write(buffer);

        ((Buffer) buffer.buffer).position(packetEndPos);

        encodeHeaderAt(buffer, packetStartPos);
    }

    public void verifyAndDecode(RpcBuffer buffer) throws RpcException, GeneralSecurityException {
        int blobSize;

        // With allocHint > 0 the trailer is read at an absolute offset, and mark and reset leave
        // the current position unchanged; otherwise there is no trailer and the pad is 0.
        if (this.header.allocHint > 0) {
            ((Buffer) buffer.buffer).mark();
            ((Buffer) buffer.buffer).position((this.header.callId - this.header.allocHint) - 8);
            this.trailer.read(buffer);
            ((Buffer) buffer.buffer).reset();
        } else {
            this.trailer.ndrMinor = 0;
        }
        encrypt(buffer);
        if (this.header.allocHint > 0) {
            // After encrypt, the position skips the pad plus 8 bytes before decrypt runs; a pad of
            // 2 skips 10 bytes.
            blobSize = this.trailer.ndrMinor + 8;
            buffer.ensureCapacity(blobSize);
            ((Buffer) buffer.buffer).position(buffer.buffer.position() + blobSize);
            decrypt(buffer);
        }
    }

    abstract int getPduType();

    public abstract ByteArrayBlock handleRequest(RpcConnection rpcConnection) throws RpcException, RpcFaultException;

    abstract void encodeHeader(RpcBuffer rpcBuffer);

    abstract void encodeHeaderAt(RpcBuffer rpcBuffer, int i);

    public abstract void dispatch(RpcConnection rpcConnection, ByteSink2 byteSink2) throws RpcException;

    public abstract boolean isAcceptable(RpcConnection rpcConnection, IndexedValue indexedValue) throws RpcException;

    abstract int getPduLength();

    abstract void decrypt(RpcBuffer rpcBuffer) throws RpcException, GeneralSecurityException;

    abstract void encrypt(RpcBuffer rpcBuffer);
}
