/*
 * Sends a stored key code through the engine's event handler when run, but only if the engine is
 * ready at that moment.
 */
package unnamed;

final class DeferredIndexCall implements Runnable {

    private RdpClientEngine owner;
    private int index;

    DeferredIndexCall(RdpClientEngine engine, int index) {

        owner = engine;
        this.index = index;
    }

    @Override
    public final void run() {
        if(owner.ready)
            owner.eventHandler.sendKeyCode(index);
    }
}
