package com.fenreto.android.rdpclient;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MasterPasswordTest {
	private static String storedPassword(App app) {
		DatabaseHelper.DatabaseWrapper dw = app.databaseHelper.openDatabase();
		Cursor c = dw.database.query("servers", new String[] { "password" }, null, null, null, null, null);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		dw.close();
		return s;
	}

	private static void insertServerWithPassword(App app, String password) {
		DatabaseHelper.DatabaseWrapper dw = app.databaseHelper.openDatabase();
		ContentValues v = new ContentValues();
		v.put("host", "h");
		v.put("password", password);
		dw.insert("servers", v);
		dw.close();
	}

	@Test
	public void setVerifyChangeAndDisable() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		insertServerWithPassword(app, "secret");

		app.setMasterPassword("pw1");
		assertNotNull(app.readVerificationPhrase());
		assertNotEquals("secret", storedPassword(app));
		assertEquals("secret", App.decrypt(storedPassword(app), app.masterKey));

		app.masterKey = null;
		assertFalse(app.isSessionValid());
		assertFalse(app.verifyPassword("wrong"));
		assertTrue(app.verifyPassword("pw1"));
		assertTrue(app.isSessionValid());

		app.changeMasterPassword("pw2");
		app.masterKey = null;
		assertFalse(app.verifyPassword("pw1"));
		assertTrue(app.verifyPassword("pw2"));
		assertEquals("secret", App.decrypt(storedPassword(app), app.masterKey));

		SecretKey old = app.masterKey;
		app.masterKey = null;
		app.applyMasterKey(old);
		assertNull(app.readVerificationPhrase());
		assertEquals("secret", storedPassword(app));
	}

	/**
	 * A password imported in clear while the master key was not at hand cannot be re-encrypted:
	 * the change fails and the old master password stays, as do the passwords stored under it.
	 */
	@Test
	public void failedChangeKeepsTheOldMasterPassword() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		app.setMasterPassword("pw1");
		insertServerWithPassword(app, "secret");
		try {
			app.changeMasterPassword("pw2");
			fail();
		} catch (GeneralSecurityException expected) {
		}
		app.masterKey = null;
		assertTrue(app.verifyPassword("pw1"));
	}
}
