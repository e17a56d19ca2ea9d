/*
 * Positive-button handler for the reminder dialog. It commits, under
 * do_not_show_reminder_on_session_startup in the default shared preferences, whether the check box
 * is ticked.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

final class DoNotShowReminderClickListener implements DialogInterface.OnClickListener {
	private ReminderDialogFragment reminderDialog;
	private CheckBox checkBox;

	DoNotShowReminderClickListener(ReminderDialogFragment reminderDialog, CheckBox checkBox) {
		this.reminderDialog = reminderDialog;
		this.checkBox = checkBox;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// getActivity is read at click time, so the fragment must still be attached when the
		// button is pressed.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(reminderDialog.getActivity()).edit();
		editor.putBoolean("do_not_show_reminder_on_session_startup", checkBox.isChecked());
		editor.commit();
	}
}
