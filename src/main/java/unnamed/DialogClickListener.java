package unnamed;

import android.app.Fragment;
import android.content.DialogInterface;

/**
 * Handles a click on the dialog button by displaying the password entry dialog.
 * 
 */
final class DialogClickListener implements DialogInterface.OnClickListener {

	private IncorrectPasswordDialog owner;
	private Fragment fragment;
	private int requestCode;

	DialogClickListener(IncorrectPasswordDialog owner, Fragment fragment,
			int requestCode) {
		this.owner = owner;
		this.fragment = fragment;
		this.requestCode = requestCode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PasswordEntryDialogFragment.show(owner.getFragmentManager(), fragment,
				requestCode);
	}
}
