package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.MainActivity;

/** Cancellation listener to tell a {@link MainActivity} to finish. */
public final class ActivityFinishOnCancelListener implements DialogInterface.OnCancelListener {
    private MainActivity activity;

    /** @param activity the {@link MainActivity} */
    public ActivityFinishOnCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Cancelling the dialog, for example with Back, ends the whole activity, not just the dialog.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
