/*
 * Supplies the color-depth choices for the server settings screen: three combo items with ids 100,
 * 200 and 400, paired with the 8, 16 and 32 bit labels.
 */
package unnamed;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.ServerParametersActivity;

public final class ColorDepthOptions extends ServerOptionsProvider 
{
	public ColorDepthOptions(Server server) {
		super(server);
	}

	@Override
	final ComboItem[] getColorDepthItems(ServerParametersActivity activity)
	{
		// A new array is built on each call, with labels read from the activity's string
		// resources.
		return (new ComboItem[] {
				new ComboItem(100, activity.getString(R.string.server_color_depth_8_bit)),
				new ComboItem(200, activity.getString(R.string.server_color_depth_16_bit)),
				new ComboItem(400, activity.getString(R.string.server_color_depth_32_bit)),
		});
	}
}
