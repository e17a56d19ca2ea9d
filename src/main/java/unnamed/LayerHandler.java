package unnamed;

import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;

/**
 * Base class for handlers bound to an RDP layer.
 */
public abstract class LayerHandler {
    // The relevant layer instance.
    public RdpLayer layer;

    /**
     * Creates a new layer handler for the associated layer instance.
     * @param layer The layer the handler belongs to.
     */
    public LayerHandler(RdpLayer layer) {
        this.layer = layer;
    }

    /**
     * Creates an encoding layer for the given length, as each subclass defines.
     */
    public abstract EncodingLayer createPdu(int length);

    // Processes the content.
    public abstract void process(StreamSurfaceBitsCommand payload) throws RdplibException;
}
