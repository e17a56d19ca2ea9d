/*
 * Shows an alert with a title, a message and an OK button. show sets both fields on a new
 * fragment, and the fields go through the instance state bundle so they survive when the fragment
 * is re-created.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

public class MessageDialogFragment2 extends DialogFragment {
    /**
     * Both keys are built from PasswordEntryDialogFragment's class name, with .title or .message
     * appended.
     */
    private static String titleKey = PasswordEntryDialogFragment.class.getName() + ".title";
    private static String messageKey = PasswordEntryDialogFragment.class.getName() + ".message";
    private String title;
    private String message;

    public static void show(FragmentManager fm, String title, String message) {
        MessageDialogFragment2 f = new MessageDialogFragment2();
        f.title = title;
        f.message = message;
        f.show(fm, MessageDialogFragment2.class.getName());
    }
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, when show has already set the fields; the fields
        // are read back only on re-creation.
        if (null != savedInstanceState) {
            title = (String) savedInstanceState.getSerializable(titleKey);
            message = (String) savedInstanceState.getSerializable(messageKey);
        }
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(titleKey, title);
        outState.putSerializable(messageKey, message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has a null listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
            .setIconAttribute(android.R.attr.alertDialogIcon)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create();
    }
}
