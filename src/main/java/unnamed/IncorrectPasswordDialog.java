/*
 * Shows a one-button alert that the master password was incorrect, with the OK click routed to the
 * fragment that asked for it.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.fenreto.android.rdpclient.R;

public class IncorrectPasswordDialog extends DialogFragment {

    /**
     * The target and request code are stored with the framework's target-fragment mechanism, so
     * onCreateDialog reads them back instead of getting them from fields. The class name serves as
     * the fragment tag.
     */
    public static void show(final FragmentManager fragmentManager, final Fragment target,
                            final int targetRequestCode) {
        final IncorrectPasswordDialog fragment = new IncorrectPasswordDialog();
        fragment.setTargetFragment(target, targetRequestCode);
        fragment.show(fragmentManager, IncorrectPasswordDialog.class.getName());
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Fragment target = getTargetFragment();
        final int targetRequestCode = getTargetRequestCode();

        // The listener gets this dialog, the target and its request code, so it can report back to
        // the right caller.
        return new AlertDialog.Builder(getActivity())
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.alert_incorrect_master_password)
                .setPositiveButton(android.R.string.ok, new DialogClickListener(this, target, targetRequestCode))
                .create();
    }
}
