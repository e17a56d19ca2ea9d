/*
 * Clears the engine's scheduled and pending flags, then asks the engine's activity to show the
 * credentials dialog.
 */
package unnamed;

public final class RefreshRunnable implements Runnable {

        RefreshRunnable(RdpClientEngine engine) {
                owner = engine;
        }

        @Override
        public final void run() {
                owner.scheduled = false;
                owner.pending = false;
                owner.activity.showCredentialsDialog();
        }

        private RdpClientEngine owner;
}
