/*
 * Reads a one-byte major version and a one-byte minor version from an RPC buffer. write is not
 * supported and always throws.
 */
package unnamed;

public final class ProtocolVersion implements RpcCodec
{
    public int major;
    public int minor;

    @Override
    public final void write(final RpcBuffer rpcBuffer) {
        throw new RuntimeException();
    }

    @Override
    public final void read(final RpcBuffer rpcBuffer) {
        this.major = (rpcBuffer.buffer.get() & 0xFF);
        this.minor = (rpcBuffer.buffer.get() & 0xFF);
    }
}
