/*
 * Dialog button handler that finishes the main activity when clicked, whichever button was
 * pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.MainActivity;

public final class ExitOnClickListener implements DialogInterface.OnClickListener {

    private MainActivity activity;
    
    public ExitOnClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.finish();
    }
}
