/*
 * Dialog cancel listener that finishes the given SessionActivity, so cancelling the dialog closes
 * that activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.SessionActivity;

public final class FinishOnCancelListener2 implements DialogInterface.OnCancelListener {

    private SessionActivity activity;

    public FinishOnCancelListener2(SessionActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
