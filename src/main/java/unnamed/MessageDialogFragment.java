/*
 * Shows an OK/Cancel alert with a title and message and reports back to a target fragment through
 * a request code. show fills the fields and registers the target. onSaveInstanceState and onCreate
 * carry the text across recreation in the Bundle, and onCreateDialog wires both buttons with the
 * same listener and code.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.os.Bundle;

public class MessageDialogFragment extends DialogFragment
{
    private static String titleKey = PasswordEntryDialogFragment.class.getName() + ".title";
	private static String messageKey = PasswordEntryDialogFragment.class.getName() + ".message";

	private String title;
	private String message;

	public static void show(
			FragmentManager manager,
			String title,
			String message,
			ListFragment fragment,
			int requestCode)
	{
	    MessageDialogFragment f = new MessageDialogFragment();
	
	    f.title = title;
	    f.message = message;
	
	    f.setTargetFragment(fragment, requestCode);
	    f.show(manager, MessageDialogFragment.class.getName());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// On first creation the Bundle is null and the text that show set is kept.
		if (null != savedInstanceState)
		{
			this.title = (String)savedInstanceState.getSerializable(titleKey);
			this.message = (String)savedInstanceState.getSerializable(messageKey);
		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putSerializable(titleKey, this.title);
		savedInstanceState.putSerializable(messageKey, this.message);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The target must implement ResultListener or this cast throws ClassCastException; show
		// accepts any ListFragment, so the check happens only here.
		final ResultListener listener =
			(ResultListener)getTargetFragment();
		
		final int requestCode =
			getTargetRequestCode();
		
		return new AlertDialog.Builder(getActivity())
			.setIconAttribute(android.R.attr.alertDialogIcon)
			.setTitle(this.title)
			.setMessage(this.message)
			.setPositiveButton(
					android.R.string.ok,
					new PositiveClickListener(
							this,
							listener,
							requestCode)
			)
			.setNegativeButton(
					android.R.string.cancel,
					new NegativeClickListener(
							this,
							listener,
							requestCode)
			)
			.create();
	}

	interface ResultListener
	{
		void onWarningConfirmed(int requestCode);
	}
}
