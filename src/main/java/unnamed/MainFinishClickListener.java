/*
 * Closes the main activity when any button of the attached dialog is clicked; the dialog and the
 * button index are ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.MainActivity;

public final class MainFinishClickListener implements DialogInterface.OnClickListener {
    private MainActivity activity;

    public MainFinishClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
