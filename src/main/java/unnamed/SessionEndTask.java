package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

/**
 * When run, tells the user that sharing control has stopped.
 */
final class SessionEndTask implements Runnable {

    private RdpSessionListener owner;

    SessionEndTask(RdpSessionListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        SessionActivity.stopShareControl(owner.activity);
    }
}
