package unnamed;

import vnc.VncClientEngine;

public final class EngineStopTask implements Runnable {
    private VncClientEngine engine;

    public EngineStopTask(VncClientEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        // The pending flag and running state are reset before the session activity is stopped.
        VncClientEngine.clearPendingFlag(this.engine);
        this.engine.running = false;
        VncClientEngine.getSessionActivityRef(this.engine).stop();
    }
}
