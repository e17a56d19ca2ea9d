/*
 * Dialog button handler that asks the session activity to show its credentials dialog on any
 * button click; the dialog and the button index are not used.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.SessionActivity;

public final class DisconnectOnClickListener implements DialogInterface.OnClickListener {

    private SessionActivity activity;

    public DisconnectOnClickListener(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.showCredentialsDialog();
    }
}
