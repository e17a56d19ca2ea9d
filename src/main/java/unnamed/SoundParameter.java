/*
 * Server-settings entry for the sound option. bindViews shows the label and spinner, fills the
 * spinner with three choices valued 0, 1 and 2, and selects the one matching the server's
 * mSoundOption. save stores the selected item's value back. save uses the spinner set up in
 * bindViews, so bindViews must run first.
 */
package unnamed;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.ServerParameter;
import com.fenreto.android.rdpclient.ServerParametersActivity;

public final class SoundParameter extends ServerParameter
{
    private Server server;
    private Spinner soundSpinner;
    private TextView soundLabel;


    public SoundParameter(Server server)
    {
        this.server = server;
    }


    @Override
    public final void bindViews(ServerParametersActivity activity, View view)
    {
        soundLabel = (TextView) view.findViewById(R.id.server_sound_option_label);
        soundSpinner = (Spinner) view.findViewById(R.id.server_sound_option);

        soundLabel.setVisibility(View.VISIBLE);
        soundSpinner.setVisibility(View.VISIBLE);

        ComboItem[] items;
        // Array order is the spinner order; the numbers, not the positions, are what get stored.
        items = new ComboItem[] { new ComboItem(0, activity.getString(R.string.server_sound_option_do_not_play)), new ComboItem(1, activity.getString(R.string.server_sound_option_play_on_remote)), new ComboItem(2, activity.getString(R.string.server_sound_option_play_on_client)) };
        // ArrayAdapter shows each ComboItem through its toString.
        ArrayAdapter<ComboItem> spinnerArrayAdapter = new ArrayAdapter<ComboItem>(activity, android.R.layout.simple_spinner_item, items);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        soundSpinner.setAdapter(spinnerArrayAdapter);
        // Selects by stored value, not by list position.
        ComboItem.selectValue(soundSpinner, server.mSoundOption);
    }

    @Override
    public final void save(ServerParametersActivity activity)
    {
        server.mSoundOption = (Integer) ((ComboItem) soundSpinner.getSelectedItem()).value;
    }
}
