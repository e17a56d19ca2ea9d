/*
 * Represents a server's request to shut down the connection. Handling it as a handshake reply or
 * checking it as a call reply throws an RpcException, while a registered sink is sent -1 instead.
 * It has no header to encode, reports length 0 and type 17, and its encrypt and decrypt steps do
 * nothing.
 */
package unnamed;

import com.fenreto.rpc.RpcException;

public final class ShutdownPdu extends RpcPdu
{
    ShutdownPdu(final RpcHeader rpcHeader) {
        super(rpcHeader);
    }

    @Override
    public final ByteArrayBlock handleRequest(final RpcConnection rpcConnection) throws RpcException {
        throw new RpcException("Server requested connection shutdown.");
    }

    @Override
    public final boolean isAcceptable(final RpcConnection rpcConnection, final IndexedValue indexedValue) throws RpcException {
        throw new RpcException("Server requested connection shutdown.");
    }

    @Override
    public final void dispatch(final RpcConnection rpcConnection, final ByteSink2 byteSink2) {
        // -1 is written in place of data, so a sink-based call sees the shutdown without an
        // exception.
        byteSink2.writeInt(-1);
    }

    @Override
    final void encodeHeaderAt(final RpcBuffer rpcBuffer, final int n) {
    }

    @Override
    final void encodeHeader(final RpcBuffer rpcBuffer) {
    }

    @Override
    final int getPduLength() {
        return 0;
    }

    @Override
    final void decrypt(final RpcBuffer rpcBuffer) {
    }

    @Override
    final void encrypt(final RpcBuffer rpcBuffer) {
    }

    @Override
    final int getPduType() {
        return 17;
    }
}
