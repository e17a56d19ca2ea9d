/*
 * Edits the server's disk redirection flag with a checkbox. bindViews shows the box and loads the
 * flag, and save writes the box's state back, so bindViews must run first.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.ServerParameter;
import com.fenreto.android.rdpclient.ServerParametersActivity;

public final class DiskRedirectionParameter extends ServerParameter {
	private Server server;
	private CheckBox diskCheckBox;
	
	public DiskRedirectionParameter(Server server) {
		this.server = server;
	}

	@Override
	public final void bindViews(ServerParametersActivity parametersActivity, View root) {
		diskCheckBox = (CheckBox) root.findViewById(R.id.enable_disk_redirection);
		diskCheckBox.setVisibility(View.VISIBLE);
		diskCheckBox.setChecked(server.mEnableDiskRedirection);
	}

	@Override
	public final void save(ServerParametersActivity parametersActivity) {
		// Relies on bindViews having set diskCheckBox; called before it, this throws
		// NullPointerException.
		server.mEnableDiskRedirection = diskCheckBox.isChecked();
	}
}
