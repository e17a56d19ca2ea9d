package com.fenreto.android.rdpclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DatabaseHelper;
import unnamed.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationSettingsActivityTest {
	private static PreferenceFragment open(ApplicationSettingsActivity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void clearLicencesEmptiesTheStore() {
		ApplicationSettingsActivity a = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup().get();
		DatabaseHelper.DatabaseWrapper dw = App.getApp(a).databaseHelper.openDatabase();
		ContentValues v = new ContentValues();
		v.put("scope", "s");
		v.put("version", 1);
		v.put("company_name", "c");
		v.put("product_id", "p");
		dw.insert("licenses", v);
		dw.close();

		SimpleDialogPreference pref = (SimpleDialogPreference) open(a).findPreference("pref_clear_licenses_key");
		pref.listener.onConfirm();

		dw = App.getApp(a).databaseHelper.openDatabase();
		android.database.Cursor c = dw.database.query("licenses", null, null, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		dw.close();
	}

	@Test
	public void xmppAddressIsValidated() {
		ApplicationSettingsActivity a = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup().get();
		Preference pref = open(a).findPreference("pref_xmpp_server_address_key");
		assertTrue(pref.getOnPreferenceChangeListener().onPreferenceChange(pref, "xmpp.example.test:5223"));
		assertFalse(pref.getOnPreferenceChangeListener().onPreferenceChange(pref, "bad address!"));
	}
}
