package com.fenreto.android.rdpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.PasswordEntryDialogFragment;

/**
 * The EzConnect settings screen's OK button up to the sign-in, which needs the P2P natives: the
 * empty-field checks, the master-password prompt, and turning EzConnect off.
 */
@RunWith(RobolectricTestRunner.class)
public class EzConnectSettingsTest {
	private static void ok(Activity a, String user, String password) {
		((EditText) a.findViewById(R.id.username_edit)).setText(user);
		((EditText) a.findViewById(R.id.password_edit)).setText(password);
		a.findViewById(R.id.ok_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void okChecksTheFieldsAndTheMasterPasswordThenUncheckedTurnsEzConnectOff() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_enable_ez_connect_key", true).commit();
		app.setMasterPassword("pw");
		app.masterKey = null;
		Activity a = Robolectric.buildActivity(EzConnectSettingsActivity.class).setup().get();
		assertTrue(((CheckBox) a.findViewById(R.id.enable_ez_connect_checkbox)).isChecked());

		ok(a, "  ", "secret");
		assertEquals(a.getString(R.string.literal_simple_connect_enter_user_name),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ok(a, "bob", "");
		assertEquals(a.getString(R.string.literal_simple_connect_enter_password),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// a master password is set but not entered this session: it is asked for first
		ok(a, "bob", "secret");
		assertNotNull(a.getFragmentManager().findFragmentByTag(PasswordEntryDialogFragment.class.getName()));

		((CheckBox) a.findViewById(R.id.enable_ez_connect_checkbox)).setChecked(false);
		ok(a, "bob", "secret");
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_enable_ez_connect_key", true));
		assertTrue(a.isFinishing());
	}
}
