/*
 * Handles the OK button of a password dialog by copying the typed password into the session's
 * remote-assistance parameters, then starting the prepared intent and finishing the current
 * activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.fenreto.android.rdpclient.RemoteAssistanceActivity;
import com.fenreto.android.rdpclient.SessionParameters;

public final class RemoteAssistanceOkListener implements DialogInterface.OnClickListener
{
	private RemoteAssistanceActivity activity;
	private SessionParameters sessionParameters;
	private EditText passwordField;
	private Intent intent;

	public RemoteAssistanceOkListener(RemoteAssistanceActivity _activity, SessionParameters _sessionParameters, EditText _passwordField, Intent _intent)
	{
		activity = _activity;
		sessionParameters = _sessionParameters;
		passwordField = _passwordField;
		intent = _intent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		// The password is stored before the intent starts, so the shared parameters already hold
		// it.
		sessionParameters.mRemoteAssistanceParameters.mPassword = passwordField.getText().toString();
		activity.startActivity(intent);
		activity.finish();
	}
}
