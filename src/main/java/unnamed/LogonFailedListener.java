package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.SessionActivity;

/**
 * Cancelling the logon-failed dialog ends the session.
 */
public final class LogonFailedListener implements DialogInterface.OnCancelListener {
    private SessionActivity activity;

    public LogonFailedListener(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
