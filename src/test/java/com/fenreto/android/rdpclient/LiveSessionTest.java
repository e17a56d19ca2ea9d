package com.fenreto.android.rdpclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.fenreto.rdplib.NetworkAddress;
import com.fenreto.rdplib.keyboard.KeyboardMapper;
import com.fenreto.rdplib.p2pprovider.P2pNativesTest;
import com.fenreto.rdplib.p2pprovider.P2pProvider;
import com.fenreto.rdplib.x224.RdpNegotiationRequest;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.Point;

/**
 * Whole sessions against the hosts that .ci/hosts starts on loopback (host, ports, user and
 * password from the e2e.* system properties the pom sets).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSessionTest {
	private static final String HOST = System.getProperty("e2e.host", "127.0.0.1");

	private static int port(String name) {
		return Integer.parseInt(System.getProperty("e2e." + name + ".port"));
	}

	private static SessionActivity open(SessionParameters p) {
		p.mKeyboardMapper = KeyboardMapper.forLayoutId(0x409);
		Intent intent = new Intent().putExtra("com.fenreto.android.rdpclient.extra.session_parameters", p);
		ActivityController<SessionActivity> c = Robolectric.buildActivity(SessionActivity.class, intent).setup();
		return c.get();
	}

	/** Runs the main looper until done or 45 s pass (xrdp starts the user's X session at the first log-on). */
	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 45000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** True once the renderer's bitmap shows the hosts' desktop colour, #3060a0 (set by .ci/hosts). */
	private static boolean drawn(Object renderer) {
		try {
			Field f = renderer.getClass().getDeclaredField("bitmap");
			f.setAccessible(true);
			Bitmap b = (Bitmap) f.get(renderer);
			if (b == null)
				return false;
			int[] px = new int[b.getWidth() * b.getHeight()];
			b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
			for (int v : px)
				if (Math.abs((v >> 16 & 0xff) - 0x30) < 10 && Math.abs((v >> 8 & 0xff) - 0x60) < 10 && Math.abs((v & 0xff) - 0xa0) < 10)
					return true;
			return false;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void vncSession(String port, String password) throws Exception {
		SessionParameters p = new SessionParameters();
		p.mProtocolType = SessionParameters.ProtocolType.VNC;
		p.mAddresses = new NetworkAddress[] { new NetworkAddress(HOST, port(port)) };
		p.mPassword = password;
		SessionActivity a = open(p);
		assertNotNull(a.connection);
		await("the VNC handshake", () -> a.connection.ready);
		await("the first framebuffer update", () -> drawn(a.connection.viewport));
		a.connection.sendMouseEvent(new Point(20, 20));
		a.connection.sendKeyCode(1);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.connection.thread.isAlive());
		assertFalse(a.isFinishing());
		a.connection.disconnect();
	}

	/** Opens an RDP session and waits until it runs (Demand Active, Confirm Active, finalization). */
	private static SessionActivity rdpSession(String port, int securityProtocols) throws Exception {
		SessionParameters p = new SessionParameters();
		p.mProtocolType = SessionParameters.ProtocolType.RDP;
		p.mAddresses = new NetworkAddress[] { new NetworkAddress(HOST, port(port)) };
		p.mUserName = System.getProperty("e2e.user");
		p.mPassword = System.getProperty("e2e.password");
		p.mScreenWidth = 640;
		p.mScreenHeight = 480;
		p.mSupportedSecurityProtocols = securityProtocols;
		SessionActivity a = open(p);
		assertNotNull(a.connection);
		await("the RDP connection to run", () -> a.connection.ready);
		return a;
	}

	/** The host's desktop is drawn; a pointer move goes out. */
	private static void rdpDesktop(String port, int securityProtocols) throws Exception {
		SessionActivity a = rdpSession(port, securityProtocols);
		await("the desktop to be drawn", () -> drawn(a.connection.viewport));
		a.connection.sendMouseEvent(new Point(20, 20));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.connection.thread.isAlive());
		assertFalse(a.isFinishing());
		a.connection.disconnect();
	}

	@Test
	public void vncSessionWithoutSecurityDrawsTheDesktopAndSendsInput() throws Exception {
		vncSession("vnc", "");
	}

	@Test
	public void vncSessionWithVncAuthentication() throws Exception {
		vncSession("vnc.auth", System.getProperty("e2e.vnc.password"));
	}

	@Test
	public void rdpSessionWithStandardSecurityReachesTheDesktop() throws Exception {
		rdpDesktop("rdp", RdpNegotiationRequest.PROTOCOL_RDP_FLAG);
	}

	@Test
	public void rdpSessionOverTls() throws Exception {
		rdpDesktop("rdp", RdpNegotiationRequest.PROTOCOL_SSL_FLAG);
	}

	/** freerdp-shadow authenticates the user by NTLMv2 against its SAM file, then shows its Xvfb screen. */
	@Test
	public void rdpSessionWithNla() throws Exception {
		rdpDesktop("nla", RdpNegotiationRequest.PROTOCOL_SSL_FLAG | RdpNegotiationRequest.PROTOCOL_HYBRID_FLAG);
	}

	/** RDP to xrdp over EzConnect: signed in to prosody, the stand-in agent relays the P2P stream. */
	@Test
	public void rdpSessionOverEzConnect() throws Exception {
		P2pProvider provider = ((App) RuntimeEnvironment.getApplication()).getP2pProvider(true);
		assertEquals(2, P2pNativesTest.signIn(provider, P2pNativesTest.PASSWORD, true).code);
		P2pProvider.ServerInfo computer = P2pNativesTest.agent(provider);
		RdpSimpleConnectServer server = new RdpSimpleConnectServer(computer.serverName, computer.serverHost);
		server.mUserName = System.getProperty("e2e.user");
		server.mPassword = System.getProperty("e2e.password");
		server.mScreenWidth = 640;
		server.mScreenHeight = 480;
		SessionActivity a = open(server.createSessionParameters(null, false));
		await("the RDP connection to run", () -> a.connection.ready);
		await("the desktop to be drawn", () -> drawn(a.connection.viewport));
		a.connection.disconnect();
		provider.disconnect(provider.handle);
	}
}
