package unnamed;

import android.content.DialogInterface;

/**
 * Forwards dialog cancellation to Fragment2.cancelBackupTask for the owner.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	private Fragment2 owner;

	ProgressCancelListener(Fragment2 p1) {
		this.owner = p1;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
Fragment2.cancelBackupTask(this.owner);
	}
}
