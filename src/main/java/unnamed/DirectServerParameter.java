/*
 * Edits the address of a DirectServer on the server-parameters screen. bindViews shows the address
 * label and field and fills the field from the server. validate parses the field and keeps host
 * and port only when AppUtils.validateErrorCode accepts the parser's code. save copies them into
 * the server, so it relies on a successful validate before it.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenreto.android.rdpclient.DirectServer;
import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.ServerParameter;
import com.fenreto.android.rdpclient.ServerParametersActivity;

/**
 * {@link ServerParameter} for direct connections.
 *
 * @see DirectServer
 */
public final class DirectServerParameter extends ServerParameter
{
    private TextView addressLabel;
    private EditText addressField;

    private DirectServer server;
    private String host;
    private int port;

    public DirectServerParameter(DirectServer server)
    {
        this.server = server;
    }

    @Override
    public final void bindViews(ServerParametersActivity activity, View root)
    {
        this.addressLabel = (TextView) root.findViewById(R.id.server_address_label);
        this.addressField = (EditText) root.findViewById(R.id.server_address);

        this.addressLabel.setVisibility(View.VISIBLE);
        this.addressField.setVisibility(View.VISIBLE);
        this.addressField.setText(this.server.getAddress());
    }

    @Override
    public final void validate(ServerParametersActivity activity) throws ServerParameter.ValidationFailed
    {
        String hostPort = this.addressField.getText().toString();

        // One-element arrays serve as out-parameters that parseHostPort fills.
        final String[] hosts = new String[1];
        final int[] ports = new int[1];

        final int err = HostPortParser.parseHostPort(hostPort, hosts, ports);

        try
        {
            // Any exception here leaves the previous host and port in place and is rethrown below
            // as ValidationFailed with the same message.
            AppUtils.validateErrorCode(activity, err);
            this.host = hosts[0];
            this.port = ports[0];
        }
        catch (Exception e)
        {
            // show the tab holding the address field before reporting the failure
            this.activity.getActionBar().setSelectedNavigationItem(this.tabIndex);
            // Focus goes to the address field after the tab switch, so the field holding the bad
            // input is active.
            this.addressField.requestFocus();
            throw new ServerParameter.ValidationFailed(e.getMessage());
        }
    }

    @Override
    public final void save(ServerParametersActivity activity)
    {
        this.server.mHost = this.host;
        // A port of -1 is replaced by the server's default port; any other value, including 0, is
        // stored unchanged.
        if (this.port != -1)
            this.server.mPort = this.port;
        else
            this.server.mPort = this.server.getDefaultPort();
    }
}
