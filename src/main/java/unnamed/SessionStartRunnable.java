/*
 * When run, starts a session for the activity held by the listener.
 */
package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

final class SessionStartRunnable implements Runnable {

	private RdpSessionListener listener;

	SessionStartRunnable(RdpSessionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
	
		SessionActivity.startSession(listener.activity);
	
	}

}
