/*
 * Cancel listener holding a RemoteAssistanceActivity. Its onCancel body is empty, so cancelling
 * the dialog triggers no action from it.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.RemoteAssistanceActivity;

public final class RemoteAssistanceCancelListener implements DialogInterface.OnCancelListener {
	private RemoteAssistanceActivity activity;

	public RemoteAssistanceCancelListener(RemoteAssistanceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
	}
}
