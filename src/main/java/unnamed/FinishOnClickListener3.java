/*
 * Dialog listener that finishes the given session activity on any button press; it ignores the
 * dialog and the button index.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.SessionActivity;

public final class FinishOnClickListener3 implements DialogInterface.OnClickListener {
	private SessionActivity activity;
    public FinishOnClickListener3(SessionActivity activity) {
		this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	activity.finish();
    }
}
