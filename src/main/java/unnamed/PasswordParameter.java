package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.ServerParameter;
import com.fenreto.android.rdpclient.ServerParametersActivity;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

/**
 * Manages the modification of the server's password and decrypts it during display so that it can be edited.
 */
public final class PasswordParameter extends ServerParameter {
    private Server server;
    private TextView passwordLabel;
    private EditText passwordEdit;
    private boolean passwordUnreadable;

    public PasswordParameter(Server server) {
        this.server = server;
    }

    @Override
    public final void bindViews(ServerParametersActivity activity, View view) {
        this.passwordLabel = (TextView) view.findViewById(R.id.server_password_label);
        this.passwordEdit = (EditText) view.findViewById(R.id.server_password);
        this.passwordLabel.setVisibility(View.VISIBLE);
        this.passwordEdit.setVisibility(View.VISIBLE);
        // The password cannot be edited while encryption is enabled and the master password has not been entered.
        boolean encryptionEnabled = (null != App.getApp(activity).readVerificationPhrase());
        if (encryptionEnabled) {
            SecretKey masterKey = App.getApp(activity).masterKey;
            if (masterKey == null) {
                this.passwordEdit.setHint(R.string.master_password_not_provided_hint);
                // The field stays empty and unfocusable, and save then leaves the stored password
                // unchanged.
                this.passwordEdit.setFocusable(false);
                return;
            }
            // An empty stored password is not decrypted, so the field stays empty.
            if (this.server.mPassword.length() == 0) {
                return;
            }
            try {
                this.passwordEdit.setText(App.getApp(activity).decrypt(this.server.mPassword, masterKey));
            } catch (IOException e) {
                e.printStackTrace();
                this.passwordUnreadable = true;
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                this.passwordUnreadable = true;
            }
        } else {
            // Without encryption, mPassword holds the plain text and is shown as stored.
            this.passwordEdit.setText(this.server.mPassword);
        }
    }

    /**
     * Stores the entered password on the server, encrypted with the master key when
     * encryption is enabled.
     *
     * @param activity Context from which the application and the master key are obtained.
     */
    @Override
    public final void save(ServerParametersActivity activity) {
        // Encrypt the password with the master key if encryption is enabled and the key is
        // available; without encryption the password is stored as entered.
        boolean encryptionEnabled = (null != App.getApp(activity).readVerificationPhrase());
        if (encryptionEnabled) {
            SecretKey masterKey = App.getApp(activity).masterKey;
            // An unreadable stored password is kept unless a new one was typed.
            if (masterKey != null && !(this.passwordUnreadable && this.passwordEdit.getText().length() == 0)) {
                try {
                    this.server.mPassword = App.getApp(activity).encrypt(this.passwordEdit.getText().toString(), masterKey);
                } catch (IOException e) {
                    // If encryption fails, mPassword keeps its previous value.
                    e.printStackTrace();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
            // Without the master key the stored password is left unchanged.
        } else {
            this.server.mPassword = this.passwordEdit.getText().toString();
        }
    }
}
