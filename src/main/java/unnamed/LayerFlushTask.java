/*
 * Runnable that marks the layer's engine terminated and queues a DeferredIndexCall carrying the
 * x224Layer's sequence.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;

public final class LayerFlushTask implements Runnable {
    
    private RdpLayer layer;
    
    public LayerFlushTask(final RdpLayer layer) {
        super();
        this.layer = layer;
    }
    
    @Override
    public final void run() {        
        RdpClientEngine engine = layer.engine;
        // The flag makes this one-shot: once it is set, later runs return before enqueuing
        // anything.
        if(engine.terminated) {
            return;
        }
        engine.terminated = true;
        int clientId = engine.x224Layer.sequence;
        engine.eventQueue.enqueue(new DeferredIndexCall(engine, clientId));
    }
}
