/*
 * Clears the engine's scheduled and pending flags first, then resets the engine.
 */
package unnamed;

public final class ResetRunnable implements Runnable {

        ResetRunnable(RdpClientEngine engine) {
                owner = engine;
        }

        @Override
        public final void run() {
                owner.scheduled = false;
                owner.pending = false;
                owner.reset();
        }

        private RdpClientEngine owner;
}
