/*
 * Handles the connect button of EzConnectFragment. With the fragment's checkbox cleared, it turns
 * the stored simple-connect preference off if it was on, disconnecting any P2P provider and
 * showing a toast, then finishes the activity either way. With the box checked, it stores the
 * trimmed user name and the password in the fragment. It shows an error dialog for the first one
 * that is empty, and calls the fragment's connect only when both are present.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.R;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

final class ConnectClickListener implements View.OnClickListener {
  private EzConnectFragment owner;
  private App app;

  ConnectClickListener(EzConnectFragment fragment, App app) {
    this.owner = fragment;
    this.app = app;
  }

  @Override
  public final void onClick(View view) {
    boolean enabled = PreferenceManager.getDefaultSharedPreferences(this.app).getBoolean("pref_enable_ez_connect_key", false);
    if(!this.owner.ezConnectCheckBox.isChecked()) {
      if(enabled) {
        P2pProvider provider = this.app.getP2pProvider(false);
        if(provider != null) {
          provider.disconnect(provider.handle);
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.app).edit();
        editor.putBoolean("pref_enable_ez_connect_key", false);
        editor.commit();
        Toast.makeText(this.owner.getActivity(), R.string.simple_connect_disabled, 0).show();
      }

      this.owner.getActivity().finish();
    } else {
      // Stored before the empty check, so even an empty name replaces the fragment's previous
      // value.
      this.owner.ezUsername = this.owner.usernameEdit.getText().toString().trim();
      if(this.owner.ezUsername.length() == 0) {
        MessageDialogFragment2.show(this.owner.getFragmentManager(), this.owner.getString(R.string.error_message_dialog_title), this.owner.getString(R.string.literal_simple_connect_enter_user_name));
      } else {
        // The password is not trimmed, so a password of only spaces passes the length check.
        this.owner.ezPassword = this.owner.passwordEdit.getText().toString();
        if(this.owner.ezPassword.length() == 0) {
          MessageDialogFragment2.show(this.owner.getFragmentManager(), this.owner.getString(R.string.error_message_dialog_title), this.owner.getString(R.string.literal_simple_connect_enter_password));
        } else {
          this.owner.connect();
        }
      }
    }
  }
}
