/*
 * Shows the session-start reminder dialog. showReminder adds a new instance to the given
 * FragmentManager, tagged with the class name. onCreateDialog inflates the reminder layout and
 * fills its text from an HTML format string with two preference titles. It then builds an alert
 * whose OK button saves the do-not-show check box state.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenreto.android.rdpclient.R;

public class ReminderDialogFragment extends DialogFragment {
	public static void showReminder(FragmentManager fm) {
		DialogFragment reminderDialog = new ReminderDialogFragment();
		// Each call adds a new fragment, and the tag does not stop a second copy from showing.
		reminderDialog.show(fm, ReminderDialogFragment.class.getName());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.on_session_start_reminder, null);

		TextView reminderText = (TextView) view.findViewById(R.id.reminder_text);
		CheckBox doNotShowCheckBox = (CheckBox) view.findViewById(R.id.not_show_again_checkbox);

		// Both titles are inserted into the format string before Html.fromHtml parses it, so the
		// format's markup is rendered as styled text.
		reminderText.setText(Html.fromHtml(getString(R.string.on_session_startup_reminder_fmt, getString(R.string.pref_overlay_action_bar_title), getString(R.string.pref_initially_show_action_bar_title))));

		// Only the positive button saves the check box state; closing the dialog any other way
		// leaves the preference unchanged.
		return new AlertDialog.Builder(getActivity()).setTitle("Important reminder").setView(view).setPositiveButton(android.R.string.ok, new DoNotShowReminderClickListener(this, doNotShowCheckBox)).create();
	}
}
