package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

/**
 * When run, tells the user that the novice denied control.
 */
final class ErrorTask implements Runnable {

    private RdpSessionListener owner;

    ErrorTask(RdpSessionListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        SessionActivity.showPermissionDeniedToast(owner.activity);
    }
}
