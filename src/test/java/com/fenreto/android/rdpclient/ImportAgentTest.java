package com.fenreto.android.rdpclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ImportAgentTest {
	@Test
	public void importsDotRdpServerAndGateway() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		String rdp = "full address:s:rdp.example.test:3390\r\nusername:s:alice\r\n"
				+ "gatewayusagemethod:i:1\r\ngatewayhostname:s:gw.example.test\r\n";
		org.w3c.dom.Element element = ImportAgent.convertTextToServerElement(
				new InputStreamReader(new ByteArrayInputStream(rdp.getBytes("UTF-8")), "UTF-8"));
		DatabaseHelper.DatabaseWrapper dw = app.databaseHelper.openDatabase();
		app.importAgent.importServer(element, dw, new ImportAgent.HashMapStringGateway[1], app, null);
		ArrayList<Server> servers = Server.loadAll(dw.database, null, null);
		ArrayList<Gateway> gateways = Gateway.loadAll(dw.database);
		dw.close();

		assertEquals(1, servers.size());
		RdpDirectServer server = (RdpDirectServer) servers.get(0);
		assertEquals("rdp.example.test", server.mHost);
		assertEquals(3390, server.mPort);
		assertEquals("alice", server.mUserName);
		assertEquals(1, gateways.size());
		assertEquals("gw.example.test", gateways.get(0).mAddress);
		assertEquals(gateways.get(0).mRowId, server.mGatewayId);
	}

	@Test
	public void importFromFileExplorerResultLeavesNoDialog() throws Exception {
		assertEquals("picked.example.test", importPicked("full address:s:picked.example.test\r\n".getBytes("UTF-8")));
	}

	/** A .rdp file as Windows saves it: UTF-16 little-endian after its byte-order mark. */
	@Test
	public void importsUtf16DotRdpFromItsFirstCharacter() throws Exception {
		byte[] text = "full address:s:utf16.example.test\r\n".getBytes("UTF-16LE");
		byte[] file = new byte[text.length + 2];
		file[0] = (byte) 0xFF;
		file[1] = (byte) 0xFE;
		System.arraycopy(text, 0, file, 2, text.length);
		assertEquals("utf16.example.test", importPicked(file));
	}

	/** Imports the file as picked in the file explorer and returns the imported server's host. */
	private static String importPicked(byte[] content) throws Exception {
		File rdp = File.createTempFile("picked", ".rdp");
		rdp.deleteOnExit();
		Files.write(rdp.toPath(), content);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<CentralActivity> c = Robolectric.buildActivity(CentralActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		c.get().onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL,
				shadowOf(c.get()).getOptionsMenu().findItem(R.id.servers_action_import_dot_rdp));
		Intent explorer = shadowOf(c.get()).getNextStartedActivity();
		c.pause().stop();
		shadowOf(c.get()).receiveResult(explorer, Activity.RESULT_OK, new Intent().putExtra("com.fenreto.android.rdpclient.file", rdp));
		c.restart().start().resume();
		assertEquals(1, showingDialogs());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, showingDialogs());

		App app = (App) RuntimeEnvironment.getApplication();
		DatabaseHelper.DatabaseWrapper dw = app.databaseHelper.openDatabase();
		ArrayList<Server> servers = Server.loadAll(dw.database, null, null);
		dw.close();
		return ((RdpDirectServer) servers.get(0)).mHost;
	}

	private static int showingDialogs() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			n += d.isShowing() ? 1 : 0;
		}
		return n;
	}
}
