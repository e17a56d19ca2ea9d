/*
 * Replaces any visible error dialog of the session activity with dialog 6, unless the activity is
 * already finishing.
 */
package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

final class ErrorDialogTask implements Runnable {
	private ConnectionErrorHandler owner;
	
	ErrorDialogTask(ConnectionErrorHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		SessionActivity activity = owner.factory.activity;
		
		if (activity.isFinishing())
			return;

		if ((activity.errorDialog != null) && (activity.errorDialog.isShowing())) {
			// The old dialog is dismissed and cleared first so two error dialogs do not stack.
			activity.errorDialog.dismiss();
			activity.errorDialog = null;
		}
		
        activity.showDialog(6);		
	}
}
