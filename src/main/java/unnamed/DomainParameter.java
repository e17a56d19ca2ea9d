/*
 * Server-settings entry for the domain. bindViews finds the label and text field in the given
 * view, makes both visible and fills the field from the server's mDomain, and save copies the
 * field back. save reads the field that bindViews looked up, so bindViews must run first.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.ServerParameter;
import com.fenreto.android.rdpclient.ServerParametersActivity;

public final class DomainParameter extends ServerParameter
{
    private Server server;
    private TextView domainLabel;
    private EditText domainInput;

    public DomainParameter(Server server)
    {
        this.server = server;
    }

    @Override
    public final void bindViews(ServerParametersActivity activity, View view)
    {
        domainLabel = (TextView) view.findViewById(R.id.server_domain_label);
        domainInput = (EditText) view.findViewById(R.id.server_domain);

        domainLabel.setVisibility(View.VISIBLE);
        domainInput.setVisibility(View.VISIBLE);

        domainInput.setText(server.mDomain);
    }

    @Override
    public final void save(ServerParametersActivity activity)
    {
        // Surrounding whitespace is dropped, so a blank entry is stored as an empty string.
        server.mDomain = domainInput.getText().toString().trim();
    }
}
