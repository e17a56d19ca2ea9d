package com.fenreto.android.rdpclient;

import android.app.Activity;
import android.os.Bundle;

import unnamed.SettingsFragment;

/**
 * Hosts the application settings (SettingsFragment).
 */
public class ApplicationSettingsActivity extends Activity {
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		if (state == null)
			getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}
}
