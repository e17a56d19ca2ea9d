/*
 * Reads and writes a fixed 8-byte record: three single-byte fields, one zero pad byte, then a
 * 4-byte context id handled by the buffer's int methods.
 */
package unnamed;

import java.nio.Buffer;

public final class BindHeader implements RpcCodec
{
    public int syntaxVersion;
    public int ndrMajor;
    public int ndrMinor;
    public int contextId;

    @Override
    public final void write(final RpcBuffer rpcBuffer) {
        rpcBuffer.ensureCapacity(1);
        rpcBuffer.buffer.put((byte)(this.syntaxVersion & 0xFF));
        rpcBuffer.ensureCapacity(1);
        rpcBuffer.buffer.put((byte)(this.ndrMajor & 0xFF));
        rpcBuffer.ensureCapacity(1);
        rpcBuffer.buffer.put((byte)(this.ndrMinor & 0xFF));
        rpcBuffer.ensureCapacity(1);
        // The pad byte is written as zero so that the int after it starts at offset 4 of the
        // record.
        rpcBuffer.buffer.put((byte)0);
        rpcBuffer.writeInt(this.contextId);
    }

    @Override
    public final void read(final RpcBuffer rpcBuffer) {
        this.syntaxVersion = (rpcBuffer.buffer.get() & 0xFF);
        this.ndrMajor = (rpcBuffer.buffer.get() & 0xFF);
        this.ndrMinor = (rpcBuffer.buffer.get() & 0xFF);
        // On read, the pad byte is skipped by advancing the position by one instead of reading it.
        rpcBuffer.ensureCapacity(1);
        ((Buffer) rpcBuffer.buffer).position(rpcBuffer.buffer.position() + 1);
        this.contextId = rpcBuffer.readInt();
    }
}
