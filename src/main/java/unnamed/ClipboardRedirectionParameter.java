/*
 * Ties the clipboard-redirection checkbox to the Server's mEnableClipboardRedirection flag:
 * bindViews shows the box and loads the flag into it, and save copies the box state back.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.ServerParameter;
import com.fenreto.android.rdpclient.ServerParametersActivity;

public final class ClipboardRedirectionParameter extends ServerParameter {
	public ClipboardRedirectionParameter(Server server) {
		this.server = server;
	}

	private Server server;
	private CheckBox clipboardCheckBox;

	@Override
	public final void bindViews(ServerParametersActivity activity, View rootView) {
		clipboardCheckBox = (CheckBox) rootView.findViewById(R.id.enable_clipboard_redirection);
		clipboardCheckBox.setVisibility(View.VISIBLE);
		clipboardCheckBox.setChecked(server.mEnableClipboardRedirection);
	}

	@Override
	public final void save(ServerParametersActivity activity) {
		// Reads the checkbox that bindViews looked up, so bindViews must run first on this
		// instance.
		server.mEnableClipboardRedirection = clipboardCheckBox.isChecked();
	}
}
