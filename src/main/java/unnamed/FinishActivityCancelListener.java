/*
 * Finishes the given MainActivity when the dialog it is attached to is cancelled; the dialog
 * argument is not used.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.MainActivity;

public final class FinishActivityCancelListener implements DialogInterface.OnCancelListener {
	private MainActivity activity;

	public FinishActivityCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
