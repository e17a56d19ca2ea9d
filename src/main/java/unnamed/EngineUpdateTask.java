package unnamed;

import vnc.VncClientEngine;

public final class EngineUpdateTask implements Runnable {
    private VncClientEngine engine;

    public EngineUpdateTask(VncClientEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        // Only the session activity asks for the password; engine fields are left unchanged.
        VncClientEngine.getSessionActivityCopy(this.engine).showVncPasswordDialog();
    }
}
