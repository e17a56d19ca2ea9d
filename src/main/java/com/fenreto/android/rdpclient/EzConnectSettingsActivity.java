package com.fenreto.android.rdpclient;

import android.app.Activity;
import android.os.Bundle;

import unnamed.EzConnectFragment;

/**
 * Hosts the Simple Connect (EzConnect) sign-in settings; the fragment sets the result and
 * finishes this activity.
 */
public class EzConnectSettingsActivity extends Activity {
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		if (state == null)
			getFragmentManager().beginTransaction().replace(android.R.id.content, new EzConnectFragment()).commit();
	}
}
