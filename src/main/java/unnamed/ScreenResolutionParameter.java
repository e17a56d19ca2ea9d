/*
 * Edits a server's screen size through a spinner of preset resolutions plus width and height
 * fields. bindViews fills the spinner, picks the entry that matches the stored size and fills the
 * fields. validate parses the fields into pending values and checks their upper bounds. save
 * copies those pending values to the server, so it relies on a prior successful validate.
 */
package unnamed;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.ServerParameter;
import com.fenreto.android.rdpclient.ServerParametersActivity;

public final class ScreenResolutionParameter extends ServerParameter {
    Spinner resolutionSpinner;
    EditText widthEdit;
    EditText heightEdit;
    private TextView resolutionLabel;
    View customParametersView;
    private Server server;
    private int width;
    private int height;

    public ScreenResolutionParameter(Server server) {
        this.server = server;
    }

    @Override
    public final void bindViews(ServerParametersActivity activity, View rootView) {
        this.resolutionLabel = ((TextView)rootView.findViewById(R.id.server_resolution_label));
        this.resolutionSpinner = ((Spinner)rootView.findViewById(R.id.server_resolution));
        this.customParametersView = rootView.findViewById(R.id.screen_resolution_custom_parameters);
        this.widthEdit = ((EditText)rootView.findViewById(R.id.screen_resolution_width));
        this.heightEdit = ((EditText)rootView.findViewById(R.id.screen_resolution_height));

        this.resolutionLabel.setVisibility(View.VISIBLE);
        this.resolutionSpinner.setVisibility(View.VISIBLE);

        // The first argument of each ComboItem is a code used for selection, not a list position.
        // 100 and 110 are the fit-screen and custom entries, and the remaining codes follow their
        // labels.
        ComboItem items[] = {new ComboItem(100, activity
                .getString(R.string.server_resolution_fit_device_screen)), new ComboItem(110, activity
                .getString(R.string.server_resolution_custom)), new ComboItem(200, activity
                .getString(R.string.server_resolution_640x480)), new ComboItem(300, activity
                .getString(R.string.server_resolution_720x480)), new ComboItem(400, activity
                .getString(R.string.server_resolution_800x600)), new ComboItem(500, activity
                .getString(R.string.server_resolution_1024x768)), new ComboItem(600, activity
                .getString(R.string.server_resolution_1280x1024)), new ComboItem(620, activity
                .getString(R.string.server_resolution_1440x900)), new ComboItem(630, activity
                .getString(R.string.server_resolution_1400x1050)), new ComboItem(660, activity
                .getString(R.string.server_resolution_1680x1050)), new ComboItem(700, activity
                .getString(R.string.server_resolution_1600x1200)), new ComboItem(800, activity
                .getString(R.string.server_resolution_1920x1080))};

        // The spinner shows each ComboItem through its toString, since the adapter is given the
        // objects themselves.
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, items);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        resolutionSpinner.setAdapter(spinnerArrayAdapter);

        this.resolutionSpinner.setOnItemSelectedListener(new ResolutionSpinnerListener(this));

        int width = this.server.mScreenWidth;
        int height = this.server.mScreenHeight;
        int pos;
        // The custom fields start hidden and are shown only when the stored size matches no
        // preset.
        this.customParametersView.setVisibility(View.GONE);
        // A stored size of 0 by 0 selects fit-device-screen, and an exact preset pair selects its
        // code: 1440 by 900 gives 620.
        if ((width == 0) && (height == 0))
            pos = 100;
        else if ((width == 640) && (height == 480))
            pos = 200;
        else if ((width == 720) && (height == 480))
            pos = 300;
        else if ((width == 800) && (height == 600))
            pos = 400;
        else if ((width == 1024) && (height == 768))
            pos = 500;
        else if ((width == 1280) && (height == 1024))
            pos = 600;
        else if ((width == 1440) && (height == 900))
            pos = 620;
        else if ((width == 1400) && (height == 1050))
            pos = 630;
        else if ((width == 1680) && (height == 1050))
            pos = 660;
        else if ((width == 1600) && (height == 1200))
            pos = 700;
        else if ((width == 1920) && (height == 1080))
            pos = 800;
        else {
            // Any other pair is treated as custom, including one with only one side zero, such as
            // 800 by 0.
            pos = 110;
            this.customParametersView.setVisibility(View.VISIBLE);
        }
        ComboItem.selectValue(this.resolutionSpinner, pos);
        // The fields always show the stored numbers, even for presets, so 0 by 0 shows 0 and 0.
        this.widthEdit.setText(Integer.valueOf(width).toString());
        this.heightEdit.setText(Integer.valueOf(height).toString());
    }

    @Override
    public final void validate(ServerParametersActivity activity) throws ServerParameter.ValidationFailed {
        // Width is checked before height. If width fails, height is not parsed and the pending
        // height keeps its earlier value.
        String str = this.widthEdit.getText().toString().trim();
        this.width = parseSize(str);
        if (this.width > 4096) {
            // this.activity and this.tabIndex come from ServerParameter. Before throwing, the tab
            // holding this parameter is selected and the bad field is focused, so the message
            // points at it.
            this.activity.getActionBar().setSelectedNavigationItem(this.tabIndex);
            this.widthEdit.requestFocus();
            throw new ServerParameter.ValidationFailed(activity.getString(R.string.maximum_supported_width_message_fmt, new Object[]{Integer.valueOf(4096)}));
        }
        str = this.heightEdit.getText().toString().trim();
        this.height = parseSize(str);
        // The height limit is 2048 and the width limit is 4096. A value equal to its limit passes.
        if (this.height > 2048) {
            this.activity.getActionBar().setSelectedNavigationItem(this.tabIndex);
            this.heightEdit.requestFocus();
            throw new ServerParameter.ValidationFailed(activity.getString(R.string.maximum_supported_height_message_fmt, new Object[]{Integer.valueOf(2048)}));
        }
    }

    // Unparsable text yields a value above every limit so validation rejects it.
    private static int parseSize(String str) {
        // An empty field yields 0, which passes both checks and is the fit-screen size.
        if (str.length() == 0)
            return 0;
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public final void save(ServerParametersActivity activity) {
        // Writes whatever the last validate stored. Before any validate, both values are 0.
        this.server.mScreenWidth = this.width;
        this.server.mScreenHeight = this.height;
    }
}
