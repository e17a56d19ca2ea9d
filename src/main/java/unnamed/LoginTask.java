package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

/**
 * When run, ends the wait once the remote-assistance session is connected.
 */
final class LoginTask implements Runnable {

    private RdpSessionListener owner;

    LoginTask(RdpSessionListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        SessionActivity.dismissProgressDialog(owner.activity);
    }
}
