package com.fenreto.android.rdpclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ServerParametersActivityTest {
	private static ServerParametersActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerParametersActivity.class);
		intent.putExtra("com.fenreto.android.rdpclient.server", new RdpDirectServer());
		ServerParametersActivity a = Robolectric.buildActivity(ServerParametersActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void savesNewServer() {
		ServerParametersActivity a = open();
		((EditText) a.findViewById(R.id.server_address)).setText("host.example.test:3391");
		((EditText) a.findViewById(R.id.server_user_name)).setText("bob");
		a.onOptionsItemSelected(new RoboMenuItem(R.id.server_parameters_action_save));
		assertTrue(a.isFinishing());

		DatabaseHelper.DatabaseWrapper dw = App.getApp(a).databaseHelper.openDatabase();
		ArrayList<Server> servers = Server.loadAll(dw.database, null, null);
		dw.close();
		assertEquals(1, servers.size());
		assertEquals("host.example.test", ((DirectServer) servers.get(0)).mHost);
		assertEquals(3391, ((DirectServer) servers.get(0)).mPort);
		assertEquals("bob", servers.get(0).mUserName);
	}

	@Test
	public void emptyAddressIsNotSaved() {
		ServerParametersActivity a = open();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.server_parameters_action_save));
		assertFalse(a.isFinishing());
	}
}
