/*
 * Shows and stores a gateway's password on the gateway parameters screen. When a verification
 * phrase is set, mPassword holds text encrypted with the app's master key: bind decrypts it into
 * the field and save encrypts the field back; without a phrase the text is shown and stored as is.
 * save reads the views and the passwordUnreadable flag that bind sets, so bind must run first on
 * the same object.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.Gateway;
import com.fenreto.android.rdpclient.GatewayParameter;
import com.fenreto.android.rdpclient.GatewayParametersActivity;
import com.fenreto.android.rdpclient.R;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

public final class GatewayPasswordParameter extends GatewayParameter {
    private Gateway gateway;
    private TextView passwordLabel;
    private EditText passwordField;
    /**
     * True only after bind found a stored password it could not decrypt; it makes save keep that
     * stored value while the field is left empty.
     */
    private boolean passwordUnreadable;

    public GatewayPasswordParameter(Gateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public final void bind(GatewayParametersActivity activity, View view) {
        passwordLabel = (TextView) view.findViewById(R.id.gateway_password_label);
        passwordField = (EditText) view.findViewById(R.id.gateway_password);

        passwordLabel.setVisibility(View.VISIBLE);
        passwordField.setVisibility(View.VISIBLE);
        // Reset on every bind so a flag from an earlier binding cannot block saving.
        passwordUnreadable = false;

        boolean verificationPhraseSet = App.getApp(activity).readVerificationPhrase() != null;
        if (verificationPhraseSet) {
            SecretKey secretKey = App.getApp(activity).masterKey;
            if (null != secretKey) {
                // Show existing password if available.
                if (0 != gateway.mPassword.length()) {
                    // On a decrypt failure the field stays empty, and save leaves mPassword untouched
                    // unless a new password is typed.
                    passwordUnreadable = true;
                    try {
                        String decryptedPassword = App.getApp(activity).decrypt(gateway.mPassword, secretKey);
                        passwordField.setText(decryptedPassword);
                        passwordUnreadable = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // With a phrase but no master key loaded, the field cannot take input, and save
                // then changes nothing.
                passwordField.setHint(R.string.master_password_not_provided_hint);
                passwordField.setFocusable(false);
            }
        } else {
            // Show existing password if available (no security).
            passwordField.setText(gateway.mPassword);
        }
    }

    @Override
    public final void save(GatewayParametersActivity activity) {
        boolean verificationPhraseSet = App.getApp(activity).readVerificationPhrase() != null;
        if (verificationPhraseSet) {
            SecretKey secretKey = App.getApp(activity).masterKey;
            // With the key present, a decrypt failure followed by a still-empty field keeps the
            // old value, while clearing a readable password saves an encrypted empty string.
            if (null != secretKey && !(passwordUnreadable && passwordField.getText().length() == 0)) {
                // Try to encrypt password.
                try {
                    // If encryption throws, mPassword keeps its old value and the error is only
                    // printed.
                    gateway.mPassword = App.getApp(activity).encrypt(passwordField.getText().toString(), secretKey);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // No security, save password as is.
            gateway.mPassword = passwordField.getText().toString();
        }
    }
}
