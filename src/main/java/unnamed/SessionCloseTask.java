/*
 * Runnable that, when run, closes the session of the owner's activity through
 * SessionActivity.closeSession.
 */
package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

final class SessionCloseTask implements Runnable {

	private RdpSessionListener owner;

	SessionCloseTask(RdpSessionListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		SessionActivity.closeSession(owner.activity);
	}
}
