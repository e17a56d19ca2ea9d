package com.fenreto.android.rdpclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityShortcutTest {
	@Test
	public void storedServerByIdAsksMasterPasswordThenLaunches() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("com.fenreto.androidrdpclient.preferences.application", 0).edit().putBoolean("licenseAccepted", true).commit();
		RdpDirectServer s = new RdpDirectServer();
		s.mHost = "host.example.test";
		s.mPassword = "pw";
		DatabaseHelper.DatabaseWrapper dw = app.databaseHelper.openDatabase();
		s.save(dw);
		dw.close();
		app.setMasterPassword("master");
		app.masterKey = null;
		Intent i = new Intent(app, MainActivity.class);
		i.putExtra("com.fenreto.android.rdpclient.extra.main_activity.extra_server_id", s.mRowId);
		MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(d);
		((EditText) d.findViewById(R.id.password_edit)).setText("master");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		SessionParameters sp = (SessionParameters) next.getSerializableExtra("com.fenreto.android.rdpclient.extra.session_parameters");
		assertTrue(sp.mPassordIsEncrypted);
		assertEquals("pw", App.decrypt(sp.mPassword, app.masterKey));
	}
}
