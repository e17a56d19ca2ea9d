/*
 * Abstract contract for a protocol element that decodes from a ReceivingBuffer, encodes into a
 * GrowableByteBuffer, acts on an RdpLayer and reports its type.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;

public abstract class LayerHandler2 {
    
    public abstract int decode(final ReceivingBuffer bb, int offset, int l) throws RdplibException;

    public abstract int encode(GrowableByteBuffer bb, int offset);
    
    public abstract void process(RdpLayer layer) throws RdplibException;
    
    public abstract int getType();
}
