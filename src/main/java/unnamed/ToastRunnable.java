package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

final class ToastRunnable implements Runnable {

	private SessionTextListener owner;
	private String message;

	ToastRunnable(SessionTextListener owner, String message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public final void run() {
		SessionActivity.appendRemoteChatMessage(owner.activity, message);
	}
}
