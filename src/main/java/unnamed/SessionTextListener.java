package unnamed;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.fenreto.android.rdpclient.SessionActivity;

/**
 * The session screen's listener for remote-assistance chat text, and, when posted to the view's
 * handler, the beep that a VNC Bell asks for.
 */
public final class SessionTextListener implements Runnable {
	final SessionActivity activity;

	public SessionTextListener(SessionActivity activity) {
		this.activity = activity;
	}

	/**
	 * Called by the chat channel, off the UI thread, with each message the remote user sends.
	 */
	public final void onTextReceived(String text) {
		activity.postRunnable(new ToastRunnable(this, text));
	}

	@Override
	public final void run() {
		ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
		tone.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
	}
}
