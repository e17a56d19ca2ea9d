/*
 * Finishes the session activity when the dialog it is attached to is cancelled, for example by the
 * back button.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.SessionActivity;

public final class SessionCancelListener2 implements DialogInterface.OnCancelListener
{
	private SessionActivity activity;

	public SessionCancelListener2(SessionActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		this.activity.finish();
	}
}
