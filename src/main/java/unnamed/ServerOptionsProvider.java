package unnamed;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.ServerParameter;
import com.fenreto.android.rdpclient.ServerParametersActivity;

/**
 * Color depth parameter whose choices are supplied by subclasses.
 */
public abstract class ServerOptionsProvider extends ServerParameter {
    private Server server;
    private Spinner spinner;
    private TextView labelView;

    /**
     * Initializes a new instance of <see cref="ServerOptionsProvider"/>
     *
     * @param server The server instance to use.
     */
    public ServerOptionsProvider(Server server)
    {
        this.server = server;
    }

    /** Shows the color depth label and spinner and selects the server's current value. */
    @Override
    public final void bindViews(ServerParametersActivity activity, View view)
    {
        // These views are looked up in the shared parameter layout and made visible, so only
        // parameters that populate them show them.
        labelView = (TextView) view.findViewById(R.id.server_color_depth_label);
        spinner = (Spinner) view.findViewById(R.id.server_color_depth);
        labelView.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);

        // The choices come from the subclass, so each server type can offer its own color depths.
        ArrayAdapter<ComboItem> adapter =
                new ArrayAdapter<ComboItem>(activity, android.R.layout.simple_spinner_item, getColorDepthItems(activity));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Preselects the item whose value matches the stored color depth.
        ComboItem.selectValue(spinner, server.mColorDepth);
    }

    /**
     * Gets an array of ComboItems containing the levels.
     */
    abstract ComboItem[] getColorDepthItems(ServerParametersActivity context);

    /** Stores the selected color depth in the server. */
    @Override
    public final void save(ServerParametersActivity context)
    {
        // Requires populate to have run first, since it sets the spinner; the selected item's
        // value must be an Integer.
        server.mColorDepth = (Integer)((ComboItem)spinner.getSelectedItem()).value;
    }
}
