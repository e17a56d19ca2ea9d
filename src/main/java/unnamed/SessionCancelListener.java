/*
 * Finishes the session activity when the dialog this listener is set on is cancelled, for example
 * with the back key.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.SessionActivity;

public final class SessionCancelListener implements DialogInterface.OnCancelListener {

	private SessionActivity activity;

	public SessionCancelListener(SessionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
