/*
 * Supplies the color depth choices for the server settings screen, pairing each numeric code with
 * a localized label.
 */
package unnamed;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.ServerParametersActivity;

public final class ColorDepthOptionProvider extends ServerOptionsProvider {
    public ColorDepthOptionProvider(Server server) {
        super(server);
    }

    @Override
    final ComboItem[] getColorDepthItems(ServerParametersActivity activity) {
        //Add color depth options
        ComboItem[] options = new ComboItem[4];
        options[0] = new ComboItem(100, activity.getString(R.string.server_color_depth_8_bit));
        options[1] = new ComboItem(200, activity.getString(R.string.server_color_depth_16_bit));
        options[2] = new ComboItem(300, activity.getString(R.string.server_color_depth_24_bit));
        options[3] = new ComboItem(400, activity.getString(R.string.server_color_depth_32_bit));
        // Array order is display order, 8-bit first; the codes rise in steps of 100, from 100 to
        // 400, as the depth grows.
        return options;
    }

}
