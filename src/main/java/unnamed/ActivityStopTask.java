/*
 * Runnable that, when run, turns off share control on the activity held by the RdpSessionListener
 * it was given.
 */
package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

final class ActivityStopTask implements Runnable {
	
	private RdpSessionListener owner;
	
	ActivityStopTask(RdpSessionListener rdpSessionListener) {
		owner = rdpSessionListener;
	}

	@Override
	public final void run() {
		SessionActivity.disableShareControl(owner.activity);
	}
}
