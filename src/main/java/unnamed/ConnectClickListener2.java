/*
 * Dialog button handler that reads the domain, user and password fields and passes them to the
 * session's connection. It then shows a progress dialog and starts the protocol thread.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.SessionActivity;

public final class ConnectClickListener2 implements DialogInterface.OnClickListener {

    private SessionActivity activity;
    private EditText domainField, userField, passwordField;
    
    public ConnectClickListener2(SessionActivity activity, EditText domainField,
            EditText userField, EditText passwordField) {
        this.activity       = activity;
        this.domainField    = domainField;
        this.userField      = userField;
        this.passwordField  = passwordField;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        // Domain and user are trimmed, but the password is kept as typed because spaces may be part
        // of it.
        String domain   = domainField.getText().toString().trim();
        String user     = userField.getText().toString().trim();
        String password = passwordField.getText().toString();

        // login runs before startProtocolThread, so the credentials are set ahead of the thread's
        // start. Which button was pressed is not checked.
        activity.connection.login(domain, user, password);
        activity.showProgressDialog(activity.getString(R.string.connection_progress_dialog_message));
        activity.connection.startProtocolThread();
    }
}
