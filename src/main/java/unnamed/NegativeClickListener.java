/*
 * Cancel-button handler for MessageDialogFragment. It stores the dialog, listener and request
 * code, but its onClick takes no action, so a cancel never reaches onWarningConfirmed.
 */
package unnamed;

import android.content.DialogInterface;

final class NegativeClickListener
implements DialogInterface.OnClickListener
{
	private MessageDialogFragment dialog;
	private MessageDialogFragment.ResultListener listener;
	private int requestCode;
	
	NegativeClickListener(
			MessageDialogFragment fragment,
			MessageDialogFragment.ResultListener listener,
			int requestCode)
	{
		this.dialog = fragment;
		this.listener = listener;
		this.requestCode = requestCode;
	}

	@Override
	public final void onClick(DialogInterface dialog, final int which)
	{
	}
}
