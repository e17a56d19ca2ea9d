/*
 * Shows a single-choice dialog for picking the server type and hands the choice to
 * ServerTypeDialogListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.fenreto.android.rdpclient.R;

public class ServerTypeDialog extends DialogFragment {
    private final String[] typeNames = new String[2];

    /**
     * Uses the class name as the fragment tag.
     */
    public static void showDialog(FragmentManager fm) {
        ServerTypeDialog dialog = new ServerTypeDialog();
        dialog.show(fm, ServerTypeDialog.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled in onCreate, which runs before onCreateDialog, so the names exist when the list
        // is built; entry 0 is preselected.
        this.typeNames[0] = getString(R.string.rdp_server_type_name);
        this.typeNames[1] = getString(R.string.vnc_server_type_name);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(this.typeNames, 0, new ServerTypeDialogListener(this))
                .create();
    }
}
