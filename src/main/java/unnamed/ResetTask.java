/*
 * A Runnable that clears the engine's terminated and running flags and then asks the engine's
 * activity to show the logon-failed dialog.
 */
package unnamed;

public final class ResetTask implements Runnable {
    private RdpClientEngine owner;

    ResetTask(RdpClientEngine owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.terminated = false;
        this.owner.running = false;
        this.owner.activity.showLogonFailedDialog();
    }
}
