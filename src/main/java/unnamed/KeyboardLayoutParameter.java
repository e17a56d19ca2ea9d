/*
 * The server-settings entry for the keyboard layout. bindViews shows the label and the spinner,
 * fills the spinner with one item per known KeyboardMapper sorted by label, and preselects the
 * layout that matches the server's input locale. save copies the selected item's value back into
 * mInputLocale. save must follow bindViews, because layoutSpinner is set only there.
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
import com.fenreto.rdplib.keyboard.KeyboardMapper;

public final class KeyboardLayoutParameter extends ServerParameter {

	public KeyboardLayoutParameter(Server server) {
		
		this.server = server;
	
	}

	@Override
	public final void bindViews(ServerParametersActivity activity, View view) {
		
		this.labelView = (TextView) view.findViewById(R.id.server_keyboard_layout_label);
		this.layoutSpinner = (Spinner) view.findViewById(R.id.server_keyboard_layout);
		this.labelView.setVisibility(View.VISIBLE);
		this.layoutSpinner.setVisibility(View.VISIBLE);
		
		// Each mapper is wrapped in a KeyboardMapperKey, whose label is what the sort compares.
		KeyboardMapper[] mappers = KeyboardMapper.getAll();
		KeyboardMapperKey[] items = new KeyboardMapperKey[mappers.length];
		for (int i = 0; i < mappers.length; i++) {
			items[i] = new KeyboardMapperKey(mappers[i]);
		}
		ArrayAdapter<KeyboardMapperKey> adapter = new ArrayAdapter<KeyboardMapperKey>(activity, android.R.layout.simple_spinner_item, items);
		adapter.sort(new KeyboardMapperComparator(this));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.layoutSpinner.setAdapter(adapter);
		
		// Maps the stored locale to its mapper and selects the spinner entry with that mapper's
		// keyboard id.
		ComboItem.selectValue(this.layoutSpinner, KeyboardMapper.forLayoutId(server.mInputLocale).getKeyboardId());
		
	}

	@Override
	public final void save(ServerParametersActivity activity) {
		
		// Expects the selected item's value to be an Integer, since it is unboxed straight into
		// the locale field.
		this.server.mInputLocale = (Integer) ((ComboItem) this.layoutSpinner.getSelectedItem()).value;
	
	}

	private Server server;
	private Spinner layoutSpinner;
	private TextView labelView;
	
}
