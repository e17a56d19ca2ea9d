/*
 * Handles the OK button of the master password prompt. It checks the trimmed entry with
 * App.verifyPassword, then either shows dialog 2 on the activity or calls
 * MainActivity.connectActivity.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.MainActivity;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class PasswordEntryClickListener implements DialogInterface.OnClickListener {
    private MainActivity activity;
    private EditText passwordField;

    public PasswordEntryClickListener(MainActivity activity, EditText passwordField) {
        this.activity = activity;
        this.passwordField = passwordField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // passwordOk stays false when verification throws, so a security or I/O error is handled
        // like a wrong password, and the exception is only printed.
        boolean passwordOk = false;
        try {
            String password = passwordField.getText().toString().trim();
            passwordOk = App.getApp(activity).verifyPassword(password);
        }
        catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        if (!passwordOk) {
            activity.showDialog(2);
        }
        else {
            MainActivity.connectActivity(activity);
        }
        // The field is cleared whichever way the check went.
        passwordField.setText("");
    }
}
