/*
 * Dialog click handler that finishes the session activity for any button, since the button index
 * is not checked.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.SessionActivity;

public final class SessionExitListener implements DialogInterface.OnClickListener {

    private SessionActivity      activity;
    
    public SessionExitListener(SessionActivity activity) {
        this.activity   = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dlg, int which) {
        activity.finish();
    }

}
