/*
 * When run, it calls SessionActivity.onSessionUpdate with the activity held by the given
 * RdpSessionListener.
 */
package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

final class SessionRunnable2 implements Runnable {

	private RdpSessionListener owner;

	SessionRunnable2(RdpSessionListener p1) {
		this.owner = p1;
	}

	@Override
	public final void run() {
		SessionActivity.onSessionUpdate(this.owner.activity);
	}
}
