/*
 * Runnable that asks SessionActivity to refresh the session, using the activity held by the given
 * listener.
 */
package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

final class SessionRunnable implements Runnable {

	private RdpSessionListener session;

	SessionRunnable(RdpSessionListener session) {
		super();
		this.session = session;
	}

	@Override
	public final void run() {
		SessionActivity.refreshSession(session.activity);
	}

}
