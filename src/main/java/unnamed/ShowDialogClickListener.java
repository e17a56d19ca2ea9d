/*
 * Any button click on the attached dialog makes the main activity show its managed dialog with id
 * 1 through Activity.showDialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.MainActivity;

public final class ShowDialogClickListener implements android.content.DialogInterface.OnClickListener {
    private MainActivity activity;

    public ShowDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showDialog(1);
    }
}
