/*
 * Connects the disable_remote_fx check box on the server parameters screen to
 * Server.mDisableRemoteFx. bindViews shows the box and loads the stored value, and save copies the
 * box state back. bindViews must run before save, because save reads the checkBox field that
 * bindViews sets.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.ServerParameter;
import com.fenreto.android.rdpclient.ServerParametersActivity;

public final class DisableRemoteFxParameter extends ServerParameter {
    private CheckBox checkBox;
    private Server server;

    /** @param server the {@link Server} whose setting this parameter displays and modifies */
    public DisableRemoteFxParameter(Server server) {
        this.server = server;
    }

    @Override
    public final void bindViews(ServerParametersActivity activity, View contentView) {
        checkBox = ((CheckBox) contentView.findViewById(R.id.disable_remote_fx));
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(server.mDisableRemoteFx);
    }

    @Override
    public final void save(ServerParametersActivity activity) {
        server.mDisableRemoteFx = checkBox.isChecked();
    }
}
