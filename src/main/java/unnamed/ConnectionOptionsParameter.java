/*
 * Links the connection-options part of a server settings screen to one Server object. bindViews
 * finds a label, a network-type spinner, a performance-flags panel and eight checkboxes, and makes
 * the first three visible. It then copies the Server's flag fields into the checkboxes and fills
 * the spinner with six network types. save writes the chosen type and the checkbox states back
 * into the same Server. It reads the views that bindViews stored, so bindViews must run first. The
 * spinner and checkboxes are package-visible so NetworkTypeSelectedListener can rewrite the
 * checkboxes when a type is picked.
 */
package unnamed;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.ServerParameter;
import com.fenreto.android.rdpclient.ServerParametersActivity;

public final class ConnectionOptionsParameter extends ServerParameter {
    private Server server;
    private TextView speedOptionLabel;
    /**
     * Package-visible so NetworkTypeSelectedListener can read the selected item from it.
     */
    Spinner networkTypeSpinner;
    private View performanceFlagsView;
    /**
     * This and the checkboxes below are package-visible so the selection listener can check or
     * clear them.
     */
    CheckBox enableCompression;
    CheckBox disableCursorShadow;
    CheckBox disableCursorBlinking;
    CheckBox disableFullWindowDrag;
    CheckBox disableMenuAnimations;
    CheckBox disableTheming;
    CheckBox disableWallpaper;
    CheckBox disableFontSmoothing;

    public ConnectionOptionsParameter(Server server) {
        this.server = server;
    }

    @Override
    public final void bindViews(ServerParametersActivity activity, View view) {
        this.speedOptionLabel = view.findViewById(R.id.connection_speed_optimization_option_label);
        this.networkTypeSpinner = view.findViewById(R.id.connection_speed_optimizaton_option_option);
        this.performanceFlagsView = view.findViewById(R.id.connection_perfromace_flags_view);
        this.enableCompression = view.findViewById(R.id.enable_compression_checkbox);
        this.disableCursorShadow = view.findViewById(R.id.disable_cursor_shadow_checkbox);
        this.disableCursorBlinking = view.findViewById(R.id.disable_cursor_blinking_checkbox);
        this.disableFullWindowDrag = view.findViewById(R.id.disable_full_window_drag);
        this.disableMenuAnimations = view.findViewById(R.id.disable_menu_animations);
        this.disableTheming = view.findViewById(R.id.disable_theming);
        this.disableWallpaper = view.findViewById(R.id.disable_wallpaper);
        this.disableFontSmoothing = view.findViewById(R.id.disable_font_smoothing);
        // The three containers are made visible here, so the connection options show once
        // bindViews runs.
        this.speedOptionLabel.setVisibility(View.VISIBLE);
        this.networkTypeSpinner.setVisibility(View.VISIBLE);
        this.performanceFlagsView.setVisibility(View.VISIBLE);
        this.enableCompression.setChecked(this.server.mEnableCompression);
        this.disableCursorShadow.setChecked(this.server.mDisableCursorShadow);
        this.disableCursorBlinking.setChecked(this.server.mDisableCursorBlinking);
        this.disableFullWindowDrag.setChecked(this.server.mDisableFullWindowDrag);
        this.disableMenuAnimations.setChecked(this.server.mDisableMenuAnimations);
        this.disableTheming.setChecked(this.server.mDisableTheming);
        this.disableWallpaper.setChecked(this.server.mDisableWallpaper);
        this.disableFontSmoothing.setChecked(this.server.mDisableFontSmoothing);
        // The integers 1 to 6 are what mNetworkConnectionType stores and what
        // NetworkTypeSelectedListener switches on. The string resources only change what is shown.
        // Array order is dropdown order.
        ComboItem[] networkTypes = {
                new ComboItem(1, activity.getString(R.string.network_connection_type_option_modem)),
                new ComboItem(2, activity.getString(R.string.network_connection_type_option_broadband_low)),
                new ComboItem(3, activity.getString(R.string.network_connection_type_option_satellite)),
                new ComboItem(4, activity.getString(R.string.network_connection_type_option_broadband_high)),
                new ComboItem(5, activity.getString(R.string.network_connection_type_option_wan)),
                new ComboItem(6, activity.getString(R.string.network_connection_type_option_lan)),
        };
        // ArrayAdapter shows each ComboItem in the spinner through its toString.
        final ArrayAdapter<ComboItem> adapter = new ArrayAdapter<ComboItem>(activity, android.R.layout.simple_spinner_item, networkTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.networkTypeSpinner.setAdapter(adapter);
        // The spinner is placed on the item for the stored type before the listener is attached on
        // the next line.
        ComboItem.selectValue(this.networkTypeSpinner, this.server.mNetworkConnectionType);
        this.networkTypeSpinner.setOnItemSelectedListener(new NetworkTypeSelectedListener(this));
    }

    @Override
    public final void save(ServerParametersActivity activity) {
        // The adapter holds six items, so a selected item exists. Its value is cast back to the
        // Integer it was built with.
        this.server.mNetworkConnectionType = (Integer) ((ComboItem) this.networkTypeSpinner.getSelectedItem()).value;
        // Each checkbox state is saved as it stands, whether the user set it or a network-type
        // preset did.
        this.server.mEnableCompression = this.enableCompression.isChecked();
        this.server.mDisableCursorShadow = this.disableCursorShadow.isChecked();
        this.server.mDisableCursorBlinking = this.disableCursorBlinking.isChecked();
        this.server.mDisableFullWindowDrag = this.disableFullWindowDrag.isChecked();
        this.server.mDisableMenuAnimations = this.disableMenuAnimations.isChecked();
        this.server.mDisableTheming = this.disableTheming.isChecked();
        this.server.mDisableWallpaper = this.disableWallpaper.isChecked();
        this.server.mDisableFontSmoothing = this.disableFontSmoothing.isChecked();
    }
}
