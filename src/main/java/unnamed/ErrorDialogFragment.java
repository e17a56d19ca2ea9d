/*
 * Shows a one-button alert telling the user that a connection failed, with the failure text put
 * into a format string. showError creates the fragment, stores the message in a field and shows
 * it. The message is saved to and restored from the instance-state bundle, so it survives the
 * fragment being recreated. The OK button is wired to EzConnectSettingsClickListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.fenreto.android.rdpclient.R;

/**
 * UI prompt that notifies the user that the connection has failed.
 */
public class ErrorDialogFragment extends DialogFragment {
  private static String ERROR_MESSAGE_KEY = PasswordEntryDialogFragment.class.getName() + ".ERRORMESSAGE";
  private String errorMessage;

  public static void showError(FragmentManager manager, String message) {
    ErrorDialogFragment fragment = new ErrorDialogFragment();
    fragment.errorMessage = message;
    fragment.show(manager, ErrorDialogFragment.class.getName());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restoring happens only when a bundle exists, so on first creation the message set by
    // showError is kept.
    if (savedInstanceState != null) {
      errorMessage = (String) savedInstanceState.getSerializable(ERROR_MESSAGE_KEY);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable(ERROR_MESSAGE_KEY, errorMessage);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String message = getString(R.string.simple_connect_connection_fialed_dialog_message_fmt, errorMessage);
    return new AlertDialog.Builder(getActivity()).setIconAttribute(android.R.attr.alertDialogIcon)
        .setTitle(R.string.simple_connect_connection_fialed_dialog_title).setMessage(message)
        .setPositiveButton(android.R.string.ok, new EzConnectSettingsClickListener(this)).create();
  }
}
