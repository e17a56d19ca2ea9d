/*
 * A received fault PDU of type 2: encrypt parses the fixed fields and records the fault code, and
 * decrypt then copies header.allocHint bytes into data. The code reaches callers through
 * isAcceptable, which stores it in the IndexedValue; through dispatch, which writes it; and
 * through handleRequest, which throws it as RpcFaultException. Every encoding method throws
 * RuntimeException.
 */
package unnamed;

import com.fenreto.rpc.RpcFaultException;

import java.nio.Buffer;

public final class FaultResponse extends RpcPdu {
    private int version;
    private int status;
    private byte[] data;
    private int errorCode;

    FaultResponse(RpcHeader header) {
        super(header);
    }

    @Override
    final int getPduType() {
        return 2;
    }

    @Override
    final void encrypt(RpcBuffer buf) {
        // Align to 4 bytes
        int pos;
        // Alignment counts from buffer position 0 and rounds up: position 5 leaves remainder 1, so
        // the position advances 3 to reach 8, while an aligned position stays put.
        if ((pos = buf.buffer.position() % 4) > 0) {
            ((Buffer) buf.buffer).position(4 - pos + buf.buffer.position());
        }

        // Read [0..3]
        int pduLength = buf.buffer.getInt();

        // Align to 2 bytes
        if ((pos = buf.buffer.position() % 2) > 0) {
            ((Buffer) buf.buffer).position(2 - pos + buf.buffer.position());
        }

        // Read [4..5]
        version = buf.buffer.getShort() & 0xffff;

        // Read [6]
        status = buf.buffer.get() & 0xff;

        // Read [7]
        boolean extendedVersion = 0 != ((buf.buffer.get() & 0xff) & 0x1);

        // Align to 4 bytes
        if ((pos = buf.buffer.position() % 4) > 0) {
            ((Buffer) buf.buffer).position(4 - pos + buf.buffer.position());
        }

        // Read fault code
        errorCode = buf.buffer.getInt();

        // Align to 8 bytes
        if ((pos = buf.buffer.position() % 8) > 0) {
            ((Buffer) buf.buffer).position(8 - pos + buf.buffer.position());
        }

        // Skip extended version data
        if (extendedVersion) {
            // When bit 0 of byte 7 is set, the extension data is skipped, and its size is taken as
            // the PDU length less 32.
            pduLength -= 32;
            buf.ensureCapacity(pduLength);
            ((Buffer) buf.buffer).position(buf.buffer.position() + pduLength);
        }
    }

    @Override
    final void decrypt(RpcBuffer buf) {
        // The array size comes from the header's alloc hint, so at least that many bytes must
        // remain or the get throws BufferUnderflowException.
        data = new byte[header.allocHint];
        buf.buffer.get(data, 0, data.length);
    }

    @Override
    public final boolean isAcceptable(RpcConnection conn, IndexedValue indexed) {
        // The fault is always accepted, and the fault code is handed back through the index slot.
        indexed.index = errorCode;
        return true;
    }

    @Override
    public final void dispatch(RpcConnection conn, ByteSink2 out) {
        out.writeInt(errorCode);
    }

    @Override
    public final ByteArrayBlock handleRequest(RpcConnection conn)
            throws RpcFaultException {
        throw new RpcFaultException(errorCode);
    }

    @Override
    public final void encode(RpcBuffer buf) {
        throw new RuntimeException();
    }

    @Override
    final int getPduLength() {
        throw new RuntimeException();
    }

    @Override
    final void encodeHeaderAt(RpcBuffer buf, int allocHint) {
        throw new RuntimeException();
    }

    @Override
    final void encodeHeader(RpcBuffer buf) {
        throw new RuntimeException();
    }
}
