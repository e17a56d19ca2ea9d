package com.fenreto.android.rdpclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static boolean accepted(MainActivity a) {
		return a.getSharedPreferences("com.fenreto.androidrdpclient.preferences.application", 0).getBoolean("licenseAccepted", false);
	}

	@Test
	public void declineLeaves() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.decline_button).performClick();
		assertTrue(a.isFinishing());
		assertFalse(accepted(a));
	}

	@Test
	public void acceptOpensServerList() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.accept_button).performClick();
		assertTrue(accepted(a));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CentralActivity.class.getName(), next.getComponent().getClassName());
	}
}
