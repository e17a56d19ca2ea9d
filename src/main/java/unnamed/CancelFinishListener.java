/*
 * Closes the stored session activity when a dialog using this listener is cancelled.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.SessionActivity;

public final class CancelFinishListener implements DialogInterface.OnCancelListener
{
    private SessionActivity activity;

    public CancelFinishListener( SessionActivity sessionActivity )
    {
        activity = sessionActivity;
    }
    @Override
    public final void onCancel( DialogInterface dialog )
    {
        // The activity must be non-null, since it is used here without a check.
        activity.finish();
    }
}
