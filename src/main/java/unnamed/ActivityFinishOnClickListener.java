package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.RemoteAssistanceActivity;

/** Click listener to tell a {@link RemoteAssistanceActivity} to finish. */
public final class ActivityFinishOnClickListener implements DialogInterface.OnClickListener {
    private RemoteAssistanceActivity activity;

    /** @param activity the {@link RemoteAssistanceActivity} */
    public ActivityFinishOnClickListener(RemoteAssistanceActivity activity) {
        this.activity = activity;
    }

    /**
     * Finishes the activity whichever button was clicked; the dialog and button index are ignored.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
