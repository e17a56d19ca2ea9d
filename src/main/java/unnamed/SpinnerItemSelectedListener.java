/*
 * On any selection, activates the gateway spinner's current item, ignoring the passed position;
 * clearing the selection does nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

	private GatewaySpinnerParameter fragment;

	SpinnerItemSelectedListener(GatewaySpinnerParameter fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	
		((SelectableItem) this.fragment.gatewaySpinner.getSelectedItem()).activate();
	
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}

}
