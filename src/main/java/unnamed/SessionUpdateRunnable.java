/*
 * Runnable that calls SessionActivity.enableShareControl with its RdpSessionListener's activity
 * when run.
 */
package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

final class SessionUpdateRunnable implements Runnable {

    private RdpSessionListener parent;

    SessionUpdateRunnable(RdpSessionListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        SessionActivity.enableShareControl(parent.activity);
    }
}
