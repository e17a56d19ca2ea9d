package unnamed;

import vnc.VncClientEngine;

public final class EngineStopTask implements Runnable {
    private VncClientEngine engine;

    public EngineStopTask(VncClientEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        // Tells the session activity that the connection is ready; the engine keeps running.
        VncClientEngine.getSessionActivityRef(this.engine).onReady();
    }
}
