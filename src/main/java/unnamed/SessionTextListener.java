package unnamed;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.fenreto.android.rdpclient.SessionActivity;

/**
 * Receives the remote-assistance chat text and hands it to the session screen on its handler's
 * thread. Posted to that handler itself, it plays the beep a VNC Bell asks for.
 */
public final class SessionTextListener implements Runnable {

	SessionActivity activity;

	public SessionTextListener(SessionActivity activity) {
		this.activity = activity;
	}

	public final void onText(String text) {
		activity.sessionView.handler.post(new ToastRunnable(this, text));
	}

	/**
	 * One generator serves every beep; each new one would hold audio resources until collected.
	 */
	private static ToneGenerator tone;

	@Override
	public final void run() {
		if (tone == null)
			tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
		tone.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
	}
}
