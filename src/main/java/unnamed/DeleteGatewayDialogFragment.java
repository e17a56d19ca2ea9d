/*
 * Shows a confirmation dialog before a gateway is deleted. show attaches the requesting fragment
 * as the dialog's target, and onCreateDialog reads the gateway id from that target for the
 * message. OK hands this dialog and the target to a ConfirmClickListener; cancel passes no
 * listener, so it only dismisses the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.fenreto.android.rdpclient.R;

public class DeleteGatewayDialogFragment extends DialogFragment {

	interface GatewayTarget {

		int getGatewayId();

		void onConfirm();

	}

	public static void show(FragmentManager fragmentManager, Fragment2 target) {
		DeleteGatewayDialogFragment fragment = new DeleteGatewayDialogFragment();
		fragment.setTargetFragment(target, 0 /* request code */);
		fragment.show(fragmentManager, DeleteGatewayDialogFragment.class.getName());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The target fragment must implement GatewayTarget, or this cast throws a
		// ClassCastException.
		GatewayTarget target = (GatewayTarget) getTargetFragment();

		String message = getString(R.string.delete_gateway_dialog_message_fmt, target.getGatewayId());

		return new AlertDialog.Builder(getActivity())
				           .setIconAttribute(android.R.attr.alertDialogIcon)
				           .setTitle(R.string.delete_gateway_dialog_title)
					       .setMessage(message)
					       .setPositiveButton(android.R.string.ok, new ConfirmClickListener(this, target))
					       .setNegativeButton(android.R.string.cancel, /* listener = */ null)
			               .create();
	}
}
