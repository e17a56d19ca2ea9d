/*
 * Closes the remote assistance activity whenever the dialog this listener is attached to is
 * cancelled, instead of only dismissing the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.RemoteAssistanceActivity;

public final class RemoteAssistanceCancelListener2 implements DialogInterface.OnCancelListener {

    private RemoteAssistanceActivity activity;
    
    public RemoteAssistanceCancelListener2(RemoteAssistanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dlg) {
        activity.finish();
    }
}
