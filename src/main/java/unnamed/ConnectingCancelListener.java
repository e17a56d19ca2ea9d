package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.MainActivity;

/**
 * Cancelling the "connecting" progress dialog stops the Simple Connect task of MainActivity.
 */
public final class ConnectingCancelListener implements DialogInterface.OnCancelListener {
    private MainActivity activity;

    public ConnectingCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        MainActivity.cancelConnectTask(activity);
    }
}
