/*
 * Edits a server's alternate shell and its rail application settings. bindViews fills the fields
 * from the server and links the checkbox to updateShellFieldsEnabled. validate requires an
 * application name when rail is checked. save writes only the group that matches the checkbox, so
 * the other group's stored values are kept.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.ServerParameter;
import com.fenreto.android.rdpclient.ServerParametersActivity;

public final class RailParameter extends ServerParameter {
    private Server server;
    private TextView alternateShellLabel;
    private EditText alternateShellEdit;
    private TextView workingDirLabel;
    private EditText workingDirEdit;
    private CheckBox useRailCheckBox;
    private View railParametersView;
    private EditText railApplicationNameEdit;
    private EditText railWorkingDirEdit;
    private EditText railArgumentsEdit;

    public RailParameter(Server server) {
        this.server = server;
    }

    @Override
    public final void bindViews(ServerParametersActivity activity, View view) {
        alternateShellLabel = (TextView) view.findViewById(R.id.alternate_shell_label);
        alternateShellEdit = (EditText) view.findViewById(R.id.alternate_shel_edittext);
        workingDirLabel = (TextView) view.findViewById(R.id.working_dir_label);
        workingDirEdit = (EditText) view.findViewById(R.id.working_dir_textedit);
        this.railParametersView = view.findViewById(R.id.rail_parameters_view);
        this.useRailCheckBox = (CheckBox) view.findViewById(R.id.use_rail_checkbox);
        this.railApplicationNameEdit = (EditText) view.findViewById(R.id.rail_application_name_textedit);
        this.railWorkingDirEdit = (EditText) view.findViewById(R.id.rail_working_dir_textedit);
        this.railArgumentsEdit = (EditText) view.findViewById(R.id.rail_arguments_textedit);
        this.alternateShellLabel.setVisibility(View.VISIBLE);
        this.alternateShellEdit.setVisibility(View.VISIBLE);
        this.workingDirLabel.setVisibility(View.VISIBLE);
        this.workingDirEdit.setVisibility(View.VISIBLE);
        this.useRailCheckBox.setVisibility(View.VISIBLE);
        this.alternateShellEdit.setText(this.server.mAlternateShell);
        this.workingDirEdit.setText(this.server.mWorkingDir);
        // The checkbox state is set before its listener is attached at the end, so the initial
        // fill triggers no callback. updateShellFieldsEnabled is therefore called explicitly.
        this.useRailCheckBox.setChecked(this.server.mUseRail);
        this.updateShellFieldsEnabled();
        this.railApplicationNameEdit.setText(this.server.mRailApplicationName);
        this.railWorkingDirEdit.setText(this.server.mRailWorkingDir);
        this.railArgumentsEdit.setText(this.server.mRailArguments);
        // Later toggles go to CheckedChangeListener, which receives this parameter.
        this.useRailCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this));
    }

    /**
     * When rail is off, the shell fields are enabled and the rail panel is GONE, so it takes no
     * layout space. When rail is on, the shell fields are disabled but keep their text.
     */
    final void updateShellFieldsEnabled() {
        boolean z = !this.useRailCheckBox.isChecked();
        this.alternateShellEdit.setEnabled(z);
        this.workingDirEdit.setEnabled(z);
        this.railParametersView.setVisibility(z ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void validate(ServerParametersActivity serverParametersActivity) throws ServerParameter.ValidationFailed {
        // This check runs only in rail mode; an application name of only spaces counts as empty.
        if (this.useRailCheckBox.isChecked()) {
            if (this.railApplicationNameEdit.getText().toString().trim().length() == 0) {
                // Before throwing, it selects this parameter's tab in the action bar and focuses
                // the empty field, so the user lands on the problem.
                ServerParametersActivity tabActivity = activity;
                int index = tabIndex;
                tabActivity.getActionBar().setSelectedNavigationItem(index);
                this.railApplicationNameEdit.requestFocus();
                throw new ServerParameter.ValidationFailed(serverParametersActivity.getString(R.string.server_parameter_validation_error_remoteapp_program_name_empty));
            }
        }
    }

    @Override
    public final void save(ServerParametersActivity serverParametersActivity) {
        // In rail mode the shell fields are left untouched on the server, and the early return
        // skips them.
        this.server.mUseRail = this.useRailCheckBox.isChecked();
        if (this.server.mUseRail) {
            this.server.mRailApplicationName = this.railApplicationNameEdit.getText().toString().trim();
            this.server.mRailWorkingDir = this.railWorkingDirEdit.getText().toString().trim();
            this.server.mRailArguments = this.railArgumentsEdit.getText().toString().trim();
            return;
        }
        // Without rail, the rail fields on the server keep their earlier values.
        this.server.mAlternateShell = this.alternateShellEdit.getText().toString().trim();
        this.server.mWorkingDir = this.workingDirEdit.getText().toString().trim();
    }
}
