/*
 * Click listener holding a RemoteAssistanceActivity. Its onClick body is empty, so pressing a
 * dialog button triggers no action from it.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.RemoteAssistanceActivity;

public final class RemoteAssistanceClickListener implements DialogInterface.OnClickListener {
	private RemoteAssistanceActivity activity;

	public RemoteAssistanceClickListener(RemoteAssistanceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
