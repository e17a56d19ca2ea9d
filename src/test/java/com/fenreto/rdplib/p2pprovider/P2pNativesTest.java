package com.fenreto.rdplib.p2pprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fenreto.android.rdpclient.App;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ConnectionListener;
import unnamed.P2pTransport;
import unnamed.XmppAddress;

/**
 * The P2P natives of rdpjni through the Java classes, against prosody and the stand-in agent that
 * .ci/hosts starts (account and agent from the e2e.* system properties): sign-in, discovery of the
 * agent's computer, a stream to its VNC service both ways, the XMPP port probe.
 */
@RunWith(RobolectricTestRunner.class)
public class P2pNativesTest {
	static final String HOST = System.getProperty("e2e.host", "127.0.0.1");
	static final int PORT = Integer.getInteger("e2e.xmpp.port", 5222);
	static final String USER = System.getProperty("e2e.xmpp.user");
	public static final String PASSWORD = System.getProperty("e2e.xmpp.password");
	static final String AGENT = System.getProperty("e2e.agent");

	private P2pProvider provider;

	/** Signs in and returns the first final state (2 signed in, 3 failed). */
	public static P2pProvider.ConnectionState signIn(P2pProvider provider, String password, boolean ignoreBadCertificate) throws InterruptedException {
		final P2pProvider.ConnectionState[] state = new P2pProvider.ConnectionState[1];
		P2pProvider.Listener listener = new P2pProvider.Listener() {
			public void onServerArrived() {}
			public void onServerUpdated() {}
			public void onServerDeparted() {}
			public void onStateChanged2(P2pProvider.ConnectionState s) {
				synchronized (state) {
					if (s.code == 2 || s.code == 3) {
						state[0] = s;
						state.notifyAll();
					}
				}
			}
		};
		synchronized (provider.listeners) {
			provider.listeners.add(listener);
		}
		provider.connect(provider.handle, HOST, PORT, USER, password, P2pProvider.generateClientId(), ignoreBadCertificate);
		synchronized (state) {
			long end = System.currentTimeMillis() + 20000;
			while (state[0] == null && System.currentTimeMillis() < end) {
				state.wait(500);
			}
		}
		synchronized (provider.listeners) {
			provider.listeners.remove(listener);
		}
		return state[0];
	}

	/** Waits until the agent's computer is listed and returns it. */
	public static P2pProvider.ServerInfo agent(P2pProvider provider) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			synchronized (provider.listeners) {
				for (Object o : provider.servers.values()) {
					P2pProvider.ServerInfo info = (P2pProvider.ServerInfo) o;
					if (info.serverName.equals(AGENT)) {
						return info;
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the agent's computer was not announced");
	}

	private P2pProvider provider() {
		return provider = ((App) RuntimeEnvironment.getApplication()).getP2pProvider(true);
	}

	@After
	public void signOut() {
		if (provider != null) {
			provider.disconnect(provider.handle);
		}
	}

	@Test
	public void signInWithTheAccountThenTheWrongPasswordIsRefused() throws Exception {
		P2pProvider p = provider();
		assertEquals(2, signIn(p, PASSWORD, true).code);
		P2pProvider.ConnectionState refused = signIn(p, PASSWORD + "x", true);
		assertEquals(3, refused.code);
		assertTrue(refused.message, refused.message.contains("wrong user name or password"));
	}

	/** The last argument of connect is the "accept any server certificate" preference. */
	@Test
	public void theSelfSignedCertificateIsRefusedUnlessAccepted() throws Exception {
		P2pProvider.ConnectionState refused = signIn(provider(), PASSWORD, false);
		assertEquals(3, refused.code);
		assertTrue(refused.message, refused.message.contains("certificate"));
	}

	@Test
	public void discoveryListsTheAgentsComputerWithItsServices() throws Exception {
		P2pProvider p = provider();
		assertEquals(2, signIn(p, PASSWORD, true).code);
		P2pProvider.ServerInfo info = agent(p);
		assertTrue(info.serverId.endsWith("/" + AGENT));
		assertEquals(0x30, info.serverPort);
		assertTrue(info.serverHost.length() > 0);
	}

	/**
	 * Xtigervnc behind the agent: its version comes in, ours goes out, then security None and the
	 * shared flag out, its security result and ServerInit (640 x 480 desktop) in. The handshake is
	 * completed, as Xtigervnc blacklists a host after several that are not.
	 */
	@Test
	public void streamToTheVncServiceBothWays() throws Exception {
		P2pProvider p = provider();
		assertEquals(2, signIn(p, PASSWORD, true).code);
		P2pTransport transport = new P2pTransport(p, agent(p).serverName, 1, 10000, new ConnectionListener(
				(ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)));
		transport.open();
		assertEquals(AGENT, transport.getName());
		ByteBuffer version = ByteBuffer.allocate(12);
		while (version.hasRemaining()) {
			transport.read(version);
		}
		assertArrayEquals("RFB 003.008\n".getBytes(StandardCharsets.US_ASCII), version.array());
		transport.write(ByteBuffer.wrap("RFB 003.008\n".getBytes(StandardCharsets.US_ASCII)));
		ByteBuffer types = ByteBuffer.allocate(2);
		while (types.hasRemaining()) {
			transport.read(types);
		}
		assertTrue(types.get(0) > 0);
		assertEquals(1, types.get(1));
		transport.write(ByteBuffer.wrap(new byte[] { 1 }));
		ByteBuffer result = ByteBuffer.allocate(4);
		while (result.hasRemaining()) {
			transport.read(result);
		}
		assertEquals(0, result.getInt(0));
		transport.write(ByteBuffer.wrap(new byte[] { 1 }));
		ByteBuffer init = ByteBuffer.allocate(4);
		while (init.hasRemaining()) {
			transport.read(init);
		}
		assertEquals(640, init.getShort(0));
		assertEquals(480, init.getShort(2));
		transport.close();
	}

	@Test
	public void theProbeKeepsTheXmppPortThatAnswers() throws Exception {
		provider();
		XmppAddress address = new XmppAddress(HOST + ":" + PORT);
		P2pProvider.probeXmppPort(address);
		assertEquals(PORT, address.port);
	}
}
