/*
 * Cancel handler that finishes the main activity whenever the dialog it is attached to is
 * cancelled, for example with the back key.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.MainActivity;

public final class FinishOnCancelListener implements DialogInterface.OnCancelListener {

    private MainActivity activity;
    
    public FinishOnCancelListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
