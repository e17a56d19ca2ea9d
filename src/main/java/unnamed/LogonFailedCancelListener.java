package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.SessionActivity;

/**
 * Cancelling the gateway logon-failed dialog ends the session.
 */
public final class LogonFailedCancelListener implements DialogInterface.OnCancelListener {
    private SessionActivity activity;

    public LogonFailedCancelListener(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
