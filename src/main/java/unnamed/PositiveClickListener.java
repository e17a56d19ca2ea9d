/*
 * OK-button handler for MessageDialogFragment: a click passes the stored request code to
 * onWarningConfirmed, so the target can tell which request was confirmed.
 */
package unnamed;

import android.content.DialogInterface;

final class PositiveClickListener
implements DialogInterface.OnClickListener
{
	private MessageDialogFragment dialog;
	private MessageDialogFragment.ResultListener listener;
	private int requestCode;
	
	PositiveClickListener(
			MessageDialogFragment dialog,
			MessageDialogFragment.ResultListener listener,
			int requestCode)
	{
		this.dialog = dialog;
		this.listener = listener;
		this.requestCode = requestCode;
	}

	@Override
	public final void onClick(DialogInterface dialog, final int which)
	{
		this.listener.onWarningConfirmed(requestCode);
	}
}
