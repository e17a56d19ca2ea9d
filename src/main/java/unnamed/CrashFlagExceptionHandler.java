/*
 * Uncaught-exception handler that sets a crash flag in the app's private preferences file, then
 * passes the exception on to the handler it wraps.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;

import com.fenreto.android.rdpclient.App;

public final class CrashFlagExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler previousHandler;
	private App app;

	public CrashFlagExceptionHandler(Thread.UncaughtExceptionHandler previousHandler, App app) {
		this.previousHandler = previousHandler;
		this.app = app;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		try {
			SharedPreferences.Editor editor = app.getSharedPreferences("com.fenreto.androidrdpclient.preferences.application", Activity.MODE_PRIVATE).edit();
			editor.putBoolean("unchaughtExceptionDetected", true);
			// commit writes synchronously, so the flag is stored before the wrapped handler runs.
			editor.commit();
		} finally {
			// Because this runs in finally, the wrapped handler still gets the exception even if
			// the preference write throws.
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
