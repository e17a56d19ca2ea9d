package com.fenreto.android.rdpclient;

import android.app.Activity;
import android.os.Bundle;

import unnamed.MasterPasswordFragment;

/**
 * Hosts the screen that sets, changes or disables the master password (MasterPasswordFragment);
 * the settings open it.
 */
public class MasterPasswordActivity extends Activity {
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		if (state == null)
			getFragmentManager().beginTransaction().replace(android.R.id.content, new MasterPasswordFragment()).commit();
	}
}
