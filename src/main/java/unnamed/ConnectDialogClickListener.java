/*
 * Dialog button handler that copies the entered Tsg domain, user name and password into the
 * activity's session, shows a progress dialog and starts the protocol thread.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.SessionActivity;

public final class ConnectDialogClickListener implements DialogInterface.OnClickListener {
    private SessionActivity activity;
    private EditText domainField;
    private EditText userNameField;
    private EditText passwordField;

    public ConnectDialogClickListener(SessionActivity activity, EditText domainField, EditText userNameField, EditText passwordField) {
        this.activity = activity;
        this.domainField = domainField;
        this.userNameField = userNameField;
        this.passwordField = passwordField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // Domain and user name are trimmed, but the password is stored as typed, so any leading or
        // trailing spaces in it are kept. All three are set before startProtocolThread is called.
        SessionActivity.getSessionParameters(this.activity).mTsgDomain = this.domainField.getText().toString().trim();
        SessionActivity.getSessionParameters(this.activity).mTsgUserName = this.userNameField.getText().toString().trim();
        SessionActivity.setTsgPassword(this.activity, this.passwordField.getText().toString());

        this.activity.showProgressDialog(this.activity.getString(R.string.connection_progress_dialog_message));
        this.activity.connection.startProtocolThread();
    }
}
