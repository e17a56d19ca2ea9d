package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

/**
 * When run, tells the user that the novice's settings do not permit sharing control.
 */
final class DisconnectTask implements Runnable {

    private RdpSessionListener owner;

    DisconnectTask(RdpSessionListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        SessionActivity.showSystemSettingsBlockedToast(owner.activity);
    }
}
