/*
 * Closes the main activity when the dialog it is attached to is cancelled, for example with the
 * back button.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.MainActivity;

public final class MainCancelListener implements DialogInterface.OnCancelListener {
    private MainActivity activity;

    public MainCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
