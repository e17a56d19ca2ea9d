/*
 * Finishes the session activity when the dialog is cancelled, for example with the back button.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.SessionActivity;

public final class SessionCancelListener4 implements DialogInterface.OnCancelListener
{
	private SessionActivity sessionActivity;

	public  SessionCancelListener4(SessionActivity _sessionActivity)
	{
		sessionActivity = _sessionActivity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		sessionActivity.finish();
	}
}
