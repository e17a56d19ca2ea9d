/*
 * Screen for turning the app's master password on, changing it, or turning it off. A checkbox
 * shows or hides the two password fields. applyChanges first asks for the current password when
 * one exists and the session is not valid; that dialog calls onResult, which runs applyChanges
 * again. On success a toast is shown and the hosting activity finishes. On a mismatch, empty input
 * or a security or encoding failure, a message dialog is shown and the activity stays open.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.R;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

public class MasterPasswordFragment extends Fragment implements PasswordEntryDialogFragment.PasswordResultCallback {

	private View animationGroup;
	private EditText passwordEdit;
	private EditText confirmPasswordEdit;
	private CheckBox enableCheckBox;

	private static String ENABLE_KEY = MasterPasswordFragment.class.getName() + ".enable_master_password";
	private static String PASSWORD_KEY = MasterPasswordFragment.class.getName() + ".password";
	private static String PASSWORD_CONFIRM_KEY = MasterPasswordFragment.class.getName() + ".password_confirm";

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		App app = App.getApp(this.getActivity());

		// On a fresh start the checkbox shows whether a verification phrase is stored, meaning a
		// master password exists. On recreation the saved state decides instead, and the typed
		// passwords are restored only if the box was checked, since only then were they saved.
		if (savedInstanceState == null) {
			boolean enabled = app.readVerificationPhrase() != null;

			enableCheckBox.setChecked(enabled);
			setPasswordFieldsEnabled(enabled);

		} else {
			boolean enabled = savedInstanceState.getBoolean(ENABLE_KEY);
			enableCheckBox.setChecked(enabled);
			setPasswordFieldsEnabled(enabled);

			if (enabled) {
				String password = savedInstanceState.getString(PASSWORD_KEY);
				passwordEdit.setText(password);

				String passwordConfirm = savedInstanceState.getString(PASSWORD_CONFIRM_KEY);
				confirmPasswordEdit.setText(passwordConfirm);
			}
		}
	}

	final void setPasswordFieldsEnabled(final boolean enabled) {
		// Disabling clears both fields, so no stale text is left when the group is shown again.
		if (!enabled) {
			passwordEdit.setText("");
			confirmPasswordEdit.setText("");
		}

		// GONE hides the group and also frees its layout space.
		animationGroup.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		boolean enabled = enableCheckBox.isChecked();
		outState.putBoolean(ENABLE_KEY, enabled);
		
		// Passwords are stored only while the box is checked, which matches the restore logic in
		// onActivityCreated.
		if (enabled) {
			String password = passwordEdit.getText().toString();
			outState.putString(PASSWORD_KEY, password);
			String passwordConfirm = confirmPasswordEdit.getText().toString();
			outState.putString(PASSWORD_CONFIRM_KEY, passwordConfirm);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		App.getApp(this.getActivity());

		View rootView = inflater.inflate(R.layout.change_master_password_view, container, false);

		animationGroup = rootView.findViewById(R.id.master_password_animation_group);
		passwordEdit = (EditText) rootView.findViewById(R.id.master_password_edit);
		confirmPasswordEdit = (EditText) rootView.findViewById(R.id.confirm_master_password_edit);

		enableCheckBox = (CheckBox) rootView.findViewById(R.id.enable_master_password);
		// The checkbox listener and both button listeners are built with this fragment as their
		// argument.
		enableCheckBox.setOnCheckedChangeListener(new CheckedChangeListener2(this));

		final Button okButton1 = (Button) rootView.findViewById(R.id.ok_button);
		final Button cancelButton1 = (Button) rootView.findViewById(R.id.cancel_button);
		okButton1.setOnClickListener(new ButtonClickListener(this));
		cancelButton1.setOnClickListener(new FinishOnClickListener2(this));

		return rootView;
	}

	@Override
	public final void onResult(final int requestCode) {
		applyChanges();
	}

	/**
	 * Logs the stack trace and shows the exception text in an error dialog. Callers return
	 * afterwards, so the activity is not finished.
	 */
	private void showApplyError(final Exception e) {
		e.printStackTrace();
		MessageDialogFragment2.show(this.getFragmentManager(), getString(R.string.error_message_dialog_title), e.toString());
	}

	final void applyChanges() {
		App app = App.getApp(this.getActivity());
		// A stored verification phrase means a master password is already set.
		boolean hasMasterPassword = app.readVerificationPhrase() != null;

		// the current master password has to be entered before it can be changed
		if (hasMasterPassword && !app.isSessionValid()) {
			// Returns without changing anything; the dialog reports back with request code 0
			// through onResult, and this check runs again.
			PasswordEntryDialogFragment.show(this.getFragmentManager(), this, 0);
			return;
		}

		if (enableCheckBox.isChecked()) {
			// Both entries are trimmed before they are compared, so " abc" and "abc " match and
			// are stored as "abc".
			String newPassword = passwordEdit.getText().toString().trim();
			String confirmPassword = confirmPasswordEdit.getText().toString().trim();
			if (!newPassword.equals(confirmPassword)) {
				MessageDialogFragment2.show(this.getFragmentManager(), getString(R.string.error_message_dialog_title),
					getString(R.string.passwords_do_not_match));
				return;
			}
			// This check comes after the match check, so two empty fields report a missing
			// password rather than a mismatch.
			if (newPassword.length() == 0) {
				MessageDialogFragment2.show(this.getFragmentManager(), getString(R.string.error_message_dialog_title),
					getString(R.string.specify_new_master_password));
				return;
			}

			// A security or encoding failure is shown to the user and the activity stays open.
			try {
				// The same flag chooses between changing the existing password and setting a new
				// one, and also picks the matching toast.
				if (hasMasterPassword) {
					app.changeMasterPassword(newPassword);
					Toast.makeText(this.getActivity(), R.string.master_password_replaced, Toast.LENGTH_SHORT).show();
				} else {
					app.setMasterPassword(newPassword);
					Toast.makeText(this.getActivity(), R.string.master_password_set, Toast.LENGTH_SHORT).show();
				}
			} catch (GeneralSecurityException e) {
				showApplyError(e);
				return;
			} catch (UnsupportedEncodingException e) {
				showApplyError(e);
				return;
			}
			this.getActivity().finish();
		} else {
			try {
				// When no master password exists, unchecking the box just closes the activity.
				if (hasMasterPassword) {
					// The current key is set aside and lastAuthTime is set to now. The masterKey
					// field is then cleared before applyMasterKey receives the old key.
					SecretKey old = app.masterKey;
					app.lastAuthTime = System.currentTimeMillis();
					app.masterKey = null;
					app.applyMasterKey(old);
					
					Toast.makeText(this.getActivity(), R.string.master_password_is_disabled, Toast.LENGTH_SHORT).show();
				}
			} catch (GeneralSecurityException e) {
				showApplyError(e);
				return;
			} catch (UnsupportedEncodingException e) {
				showApplyError(e);
				return;
			}
			this.getActivity().finish();
		}
	}

}
