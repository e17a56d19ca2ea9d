/*
 * Confirmation dialog for deleting a server. showDeleteDialog records the list fragment as the
 * target, and onCreateDialog casts that target to DeleteListener. The listener supplies the server
 * id for the message and is handed to the OK button's DialogActionClickListener, while Cancel has
 * no listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.fenreto.android.rdpclient.R;

public class DeleteServerDialog extends DialogFragment {

    public static void showDeleteDialog(FragmentManager manager, ServerListFragment listFragment) {
        DeleteServerDialog dialog = new DeleteServerDialog();
        // The target must implement DeleteListener, or the cast in onCreateDialog throws
        // ClassCastException.
        dialog.setTargetFragment(listFragment, 0);
        dialog.show(manager, DeleteServerDialog.class.getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        DeleteListener listener = (DeleteListener)getTargetFragment();
        // The server id fills the format string's single argument.
        String message = getString(R.string.delete_server_dialog_message_fmt, Integer.valueOf(listener.getServerId()));
        return new AlertDialog.Builder(getActivity())
                   .setIconAttribute(android.R.attr.alertDialogIcon)
                   .setTitle(R.string.delete_server_dialog_title)
                   .setMessage(message)
                   .setPositiveButton(android.R.string.ok, new DialogActionClickListener(this, listener))
                   .setNegativeButton(android.R.string.cancel, null)
                   .create();
    }

    /**
     * Implemented by the target fragment: getServerId feeds the message, and the same object goes
     * to the OK button's handler.
     */
    interface DeleteListener {

        int getServerId();
        void onConfirmDelete();
    }
}
