/*
 * Parses a one-byte revision from a field of type 18 and requires it to equal 1. The result is
 * recorded on the session, and any other value fails the step; encode always throws, so this field
 * is only read.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;

/** Handler of a simple integer field */
public final class BitmapCacheRevisionHandler extends LayerHandler2 {

    private int revision = 0;

    @Override
    public final int getType() {
        return 18;
    }
    
    @Override
    public final int decode(ReceivingBuffer dataBuffer, int pos, int fieldSize) {
        revision = dataBuffer.buffer.get(pos) & 0xff;
        return pos + 1 + 1 + 2;            // Revision byte followed by three more bytes
    }
    
    @Override
    public final void process(RdpLayer session) throws RdplibException {
        // A revision other than 1 leaves the flag false and raises RdplibException, so process
        // depends on decode having stored the revision.
        session.bitmapCacheRev2Supported = revision == 1;
        if (!session.bitmapCacheRev2Supported)
            throw new RdplibException("Server does not support bitmap cache revision 2");
    }
    
    @Override
    public final int encode(GrowableByteBuffer dataBuffer, int pos) {
        throw new RuntimeException();
    }
}
