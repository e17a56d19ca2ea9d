package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

/**
 * Receives the remote-assistance chat text and hands it to the session screen on its handler's
 * thread.
 */
public final class SessionTextListener {

	SessionActivity activity;

	public SessionTextListener(SessionActivity activity) {
		this.activity = activity;
	}

	public final void onText(String text) {
		activity.sessionView.handler.post(new ToastRunnable(this, text));
	}
}
