import android.os.Handler;

import com.fenreto.android.rdpclient.SessionActivity;

/**
 * Stand-in for a class that the first commit hides: SessionActivity loads it by this name through
 * ClassLoaderHelper and calls the two methods below by reflection. Its behaviour is unknown, so
 * this stand-in does nothing.
 */
public final class \u1d36 {
	public \u1d36(SessionActivity activity, Handler handler) {
	}

	public void \u02cb() {
	}

	public void \u02ca() {
	}
}
