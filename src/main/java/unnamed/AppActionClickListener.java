/*
 * Dialog button handler that calls App.clearUncaughtFlag on its stored App, whichever button was
 * pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.App;

public final class AppActionClickListener implements DialogInterface.OnClickListener {
	private App app;

	AppActionClickListener(App app) {
		this.app = app;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		App.clearUncaughtFlag(this.app);
	}
}
