/*
 * Dialog click listener that opens EzConnectSettingsActivity from the main activity for a result,
 * whichever button was clicked.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.fenreto.android.rdpclient.EzConnectSettingsActivity;
import com.fenreto.android.rdpclient.MainActivity;

public final class EzConnectDialogListener implements DialogInterface.OnClickListener 
{
	private MainActivity activity;
	
	public EzConnectDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final Intent intent = new Intent (activity, EzConnectSettingsActivity.class);			
		// Request code 1 identifies this launch when MainActivity receives the result.
		activity.startActivityForResult(intent, 1);
	}
}
