/*
 * Finishes the given session activity whenever the dialog reporting to this listener is cancelled.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.SessionActivity;

public final class SessionCancelListener3 implements DialogInterface.OnCancelListener {
    private SessionActivity activity;

    public SessionCancelListener3(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
