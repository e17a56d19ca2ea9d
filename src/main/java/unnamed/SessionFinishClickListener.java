/*
 * Finishes the session activity when any dialog button is clicked; which button it was is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.SessionActivity;

public final class SessionFinishClickListener implements DialogInterface.OnClickListener
{
	private SessionActivity sessionActivity;

	public  SessionFinishClickListener(SessionActivity _sessionActivity)
	{
		sessionActivity = _sessionActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		sessionActivity.finish();
	}
}
