package unnamed;

import android.content.DialogInterface;

/**
 * Registered as a cancel listener; a cancel calls Fragment2.cancelRestoreTask for the owner.
 */
final class ProgressDismissListener implements DialogInterface.OnCancelListener {
	private Fragment2 owner;

	 ProgressDismissListener(Fragment2 p1) {
		this.owner = p1;
	}

	 @Override
	 public final void onCancel(DialogInterface dialog) {
Fragment2.cancelRestoreTask(this.owner);
	}
}
