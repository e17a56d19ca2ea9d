package com.fenreto.android.rdpclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class CentralActivityTest {
	@Test
	public void listsStoredServerAndTapStartsSession() {
		App app = (App) RuntimeEnvironment.getApplication();
		RdpDirectServer server = new RdpDirectServer();
		server.mHost = "host.example.test";
		server.mUserName = "bob";
		DatabaseHelper.DatabaseWrapper dw = app.databaseHelper.openDatabase();
		server.save(dw);
		dw.close();

		CentralActivity a = Robolectric.buildActivity(CentralActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		assertEquals(1, list.getCount());
		assertEquals("RDP", ((TextView) list.getChildAt(0).findViewById(R.id.second_line)).getText().toString());

		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SessionActivity.class.getName(), next.getComponent().getClassName());
		SessionParameters sp = (SessionParameters) next.getSerializableExtra("com.fenreto.android.rdpclient.extra.session_parameters");
		assertEquals("host.example.test", sp.mAddresses[0].mHost);
		assertEquals("bob", sp.mUserName);
		assertFalse(sp.mPassordIsEncrypted);
	}
}
