/*
 * Shows a dialog with a master password field; OK goes to a RetryClickListener along with the
 * field, the target fragment and the request code. show stores the callback fragment and request
 * code with setTargetFragment, and onCreateDialog reads them back with getTargetFragment and
 * getTargetRequestCode. Cancel only dismisses the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fenreto.android.rdpclient.R;

public class PasswordEntryDialogFragment extends DialogFragment {
    interface PasswordResultCallback {
        public void onResult(int result);
    }

    public static void show (FragmentManager fm, Fragment callback, int requestCode) {
        PasswordEntryDialogFragment f = new PasswordEntryDialogFragment();
        f.setTargetFragment(callback, requestCode);
        f.show(fm, PasswordEntryDialogFragment.class.getName());
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Fragment callback = getTargetFragment();
        final int requestCode = getTargetRequestCode();
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent, because the dialog hosts the view through setView.
        final View passwordEntryLayout = inflater.inflate(R.layout.alert_dialog_master_password_entry, null);
        final EditText passwordField = (EditText) passwordEntryLayout.findViewById(R.id.password_edit);
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.dialog_master_password_entry_title)
            .setView(passwordEntryLayout)
            .setPositiveButton(android.R.string.ok, new RetryClickListener(this, passwordField, callback, requestCode))
            .setNegativeButton(android.R.string.cancel, null)
            .create();
    }
}
