/*
 * Exposes the TPKT layer's current transportLayer as an OutputStream for CredSSP: each write wraps
 * the given bytes and writes them immediately on the caller's thread, bypassing the send queue,
 * and an interrupt surfaces as an IOException carrying the same message.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

final class TpktOutputStream extends OutputStream
{
    private TpktLayer owner;
    private byte[] singleByte;
    
    TpktOutputStream(final TpktLayer owner) {
        this.singleByte = new byte[1];
        this.owner = owner;
    }
    
    @Override
    public final void write(final int b) throws IOException {
        this.singleByte[0] = (byte)b;
        this.write(this.singleByte, 0, 1);
    }
    
    @Override
    public final void write(final byte[] b, final int off, final int len) throws IOException {
        final ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
        try {
            this.owner.transportLayer.write(buffer);
        }
        catch (InterruptedException e) {
            throw new IOException(e.getMessage());
        }
    }
}
