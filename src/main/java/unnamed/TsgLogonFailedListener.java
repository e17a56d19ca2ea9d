package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.SessionActivity;

/**
 * OK on the gateway logon-failed dialog asks for the gateway credentials again.
 */
public final class TsgLogonFailedListener implements DialogInterface.OnClickListener {
    private SessionActivity activity;

    public TsgLogonFailedListener(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        SessionActivity.showTsgCredentialsDialog(activity);
    }
}
