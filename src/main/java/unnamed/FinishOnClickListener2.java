/*
 * When clicked, it finishes the activity that hosts the given MasterPasswordFragment, whichever
 * view was clicked.
 */
package unnamed;

import android.view.View;

final class FinishOnClickListener2 implements View.OnClickListener {

	private MasterPasswordFragment fragment;

	FinishOnClickListener2(MasterPasswordFragment p1) {
		this.fragment = p1;
	}

	@Override
	public final void onClick(View v) {
		this.fragment.getActivity().finish();
	}
}
