/*
 * Dialog button handler that finishes the given MainActivity whichever button is pressed; the
 * dialog and button index are ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.MainActivity;

public final class ExitActivityClickListener implements DialogInterface.OnClickListener {
	private MainActivity activity;

	public ExitActivityClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
