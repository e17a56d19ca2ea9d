package com.fenreto.android.rdpclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Fragment2;
import unnamed.ServerListFragment;

/** The start, as the launcher does it: the licence on first start, then the server and gateway lists. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static MainActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	@Test
	public void declineLeaves() {
		MainActivity a = launch();
		a.findViewById(R.id.decline_button).performClick();
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void acceptOpensServerAndGatewayListsAndIsRemembered() {
		MainActivity first = launch();
		assertEquals(View.VISIBLE, first.findViewById(R.id.license_content).getVisibility());
		assertEquals("file:///android_asset/html/eula.html", shadowOf((android.webkit.WebView) first.findViewById(R.id.license_content)).getLastLoadedUrl());
		first.findViewById(R.id.accept_button).performClick();
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(CentralActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(first.isFinishing());

		CentralActivity central = Robolectric.buildActivity(CentralActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ActionBar bar = central.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
		assertEquals(2, bar.getNavigationItemCount());
		assertTrue(central.getFragmentManager().findFragmentByTag(ServerListFragment.class.getName()).isVisible());
		bar.setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(central.getFragmentManager().findFragmentByTag(Fragment2.class.getName()).isVisible());

		// The next start goes straight on, without the licence.
		MainActivity second = launch();
		assertNull(second.findViewById(R.id.license_content));
		assertEquals(CentralActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}
}
