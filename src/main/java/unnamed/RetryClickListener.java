/*
 * Dialog button handler that checks the trimmed text of the given EditText with the app's
 * verifyPassword. On success it calls onResult(index) on the fragment, which must implement
 * PasswordEntryDialogFragment.PasswordResultCallback or the cast fails. On failure it shows
 * IncorrectPasswordDialog for the same fragment and index. A GeneralSecurityException or
 * IOException from the check is only printed and counts as a failure.
 */
package unnamed;

import android.app.Fragment;
import android.content.DialogInterface;
import android.widget.EditText;

import com.fenreto.android.rdpclient.App;

import java.io.IOException;
import java.security.GeneralSecurityException;

final class RetryClickListener implements DialogInterface.OnClickListener {
  private PasswordEntryDialogFragment owner;
  private EditText editText;
  private Fragment fragment;
  private int index;

  RetryClickListener(PasswordEntryDialogFragment owner, EditText editText, Fragment fragment, int index) {
    this.owner = owner;
    this.editText = editText;
    this.fragment = fragment;
    this.index = index;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    boolean verified = false;

    try {
      verified = App.getApp(this.owner.getActivity()).verifyPassword(this.editText.getText().toString().trim());
    } catch (GeneralSecurityException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    if(!verified) {
      IncorrectPasswordDialog.show(this.owner.getFragmentManager(), this.fragment, this.index);
    } else {
      ((PasswordEntryDialogFragment.PasswordResultCallback)this.fragment).onResult(this.index);
    }

  }
}
