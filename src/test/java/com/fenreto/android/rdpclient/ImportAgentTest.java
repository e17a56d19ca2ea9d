package com.fenreto.android.rdpclient;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
