/*
 * Forwards each click on the view it is attached to to the fragment's applyChanges, whichever view
 * was clicked.
 */
package unnamed;

import android.view.View;

final class ButtonClickListener implements android.view.View.OnClickListener {

	private MasterPasswordFragment target;

	ButtonClickListener(MasterPasswordFragment target) {
		super();
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		target.applyChanges();
	}

}
