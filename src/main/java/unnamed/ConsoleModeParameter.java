package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.ServerParameter;
import com.fenreto.android.rdpclient.ServerParametersActivity;

/**
 * Exposes an parameter to enable the console mode when connecting.
 */
public final class ConsoleModeParameter
        extends ServerParameter
{
    private CheckBox checkBox;
    private Server server;

    /**
     * Initializes a new instance of <see cref="ConsoleModeParameter"/>
     *
     * @param server The server instance to use.
     */
    public ConsoleModeParameter(Server server)
    {
        this.server = server;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void bindViews(ServerParametersActivity serverParameters, View view)
    {
        // Shows the checkbox only for servers given this parameter, starting from the stored
        // setting.
        checkBox = (CheckBox) view.findViewById(R.id.connect_to_console_checkbox);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(server.mConnectToConsole);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void save(ServerParametersActivity serverParameters)
    {
        // Must follow populate, which looks up the checkbox; the server changes only here, not on
        // each click.
        server.mConnectToConsole = checkBox.isChecked();
    }
}
