package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads the bytes that arrive on the TPKT layer's transport, the counterpart of TpktOutputStream.
 */
final class TpktInputStream extends InputStream
{
    private TpktLayer owner;
    private byte[] singleByte;
    
    TpktInputStream(final TpktLayer owner) {
        this.singleByte = new byte[1];
        this.owner = owner;
    }
    
    @Override
    public final int read() throws IOException {
        int count = this.read(this.singleByte, 0, 1);
        return count < 0 ? -1 : (this.singleByte[0] & 0xFF);
    }
    
    @Override
    public final int read(final byte[] b, final int off, final int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        final ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
        try {
            this.owner.transportLayer.read(buffer);
        }
        catch (InterruptedException e) {
            throw new IOException(e.getMessage());
        }
        return buffer.position() - off;
    }
}
