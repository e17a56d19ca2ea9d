package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.ServerParameter;
import com.fenreto.android.rdpclient.ServerParametersActivity;

/**
 * Exposes an parameter to enter descriptions for a server whne editing.
 */
public final class DescriptionParameter
        extends ServerParameter
{
    private Server server;
    private EditText editText;
    private TextView label;

    /**
     * Initializes a new instance of <see cref="DescriptionParameter"/>
     *
     * @param server The server instance to use.
     */
    public DescriptionParameter(Server server)
    {
        this.server = server;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void bindViews(ServerParametersActivity serverParameters, View view)
    {
        // Label and field are looked up in the shared layout and made visible only for this
        // parameter.
        label = (TextView) view.findViewById(R.id.server_description_label);
        editText = (EditText) view.findViewById(R.id.server_description);
        label.setVisibility(View.VISIBLE);
        editText.setVisibility(View.VISIBLE);
        // Shows the stored description as it was saved, already trimmed by apply.
        editText.setText(server.mDescription);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void save(ServerParametersActivity serverParameters)
    {
        // Trims leading and trailing whitespace before storing, so a blank entry becomes an empty
        // description; this must follow populate.
        server.mDescription = editText.getText().toString().trim();
    }
}
