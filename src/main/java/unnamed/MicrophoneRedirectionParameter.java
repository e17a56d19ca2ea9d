/*
 * Edits the server's microphone redirection flag with a checkbox. bindViews shows the box and
 * loads the flag, and save writes the box's state back.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.ServerParameter;
import com.fenreto.android.rdpclient.ServerParametersActivity;

public final class MicrophoneRedirectionParameter extends ServerParameter {
	private Server server;
	private CheckBox microphoneCheckBox;
	
	public MicrophoneRedirectionParameter(Server server) {
		this.server=server;
	}
	
	@Override
	public final void bindViews(ServerParametersActivity parametersActivity, View root) {
		microphoneCheckBox = (CheckBox) root.findViewById(R.id.enable_microphone_redirection);
		microphoneCheckBox.setVisibility(View.VISIBLE);
		microphoneCheckBox.setChecked(server.mEnableMicrophoneRedirection);
	}
	

	@Override
	public final void save(ServerParametersActivity parametersActivity) {
		// Relies on bindViews having set microphoneCheckBox; called before it, this throws
		// NullPointerException.
		server.mEnableMicrophoneRedirection = microphoneCheckBox.isChecked();
	}

}
