/*
 * Finishes the given main activity whenever the dialog it listens to is cancelled, so cancelling
 * that dialog also closes the screen.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.MainActivity;

public final class ActivityCancelListener implements DialogInterface.OnCancelListener
{

	private MainActivity client;

	public ActivityCancelListener( MainActivity client )
	{
		this.client = client;
	}

	@Override
	public final void onCancel( DialogInterface dialog )
	{
		client.finish();
	}

}
