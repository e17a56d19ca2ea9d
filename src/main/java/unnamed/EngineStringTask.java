/*
 * A Runnable that, when run, passes its stored text to the engine's event handler. The send
 * therefore happens on whichever thread runs the task.
 */
package unnamed;

import vnc.VncClientEngine;

public final class EngineStringTask implements Runnable {
    private VncClientEngine engine;
    private String text;

    public EngineStringTask(VncClientEngine engine, String text) {
        this.engine = engine;
        this.text = text;
    }

    @Override
    public final void run() {
        VncClientEngine.getEventHandler(this.engine).send(this.text);
    }
}
