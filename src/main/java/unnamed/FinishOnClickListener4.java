/*
 * Dialog button handler that finishes the given SessionActivity, ignoring both the dialog and
 * which button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.SessionActivity;

public final class FinishOnClickListener4 implements DialogInterface.OnClickListener {
    private SessionActivity activity;

    public FinishOnClickListener4(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
