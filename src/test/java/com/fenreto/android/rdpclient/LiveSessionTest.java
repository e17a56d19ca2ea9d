package com.fenreto.android.rdpclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenreto.rdplib.NetworkAddress;
import com.fenreto.rdplib.keyboard.KeyboardMapper;
import com.fenreto.rdplib.p2pprovider.P2pNativesTest;
import com.fenreto.rdplib.p2pprovider.P2pProvider;
import com.fenreto.rdplib.x224.RdpNegotiationRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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

	/** The pixels of the renderer's bitmap (none before it has one). */
	private static int[] pixels(Object renderer) {
		try {
			Field f = renderer.getClass().getDeclaredField("bitmap");
			f.setAccessible(true);
			Bitmap b = (Bitmap) f.get(renderer);
			if (b == null)
				return new int[0];
			int[] px = new int[b.getWidth() * b.getHeight()];
			b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
			return px;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** True once the renderer's bitmap shows the hosts' desktop colour, #3060a0 (set by .ci/hosts). */
	private static boolean drawn(Object renderer) {
		for (int v : pixels(renderer))
			if (Math.abs((v >> 16 & 0xff) - 0x30) < 10 && Math.abs((v >> 8 & 0xff) - 0x60) < 10 && Math.abs((v & 0xff) - 0xa0) < 10)
				return true;
		return false;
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

	/** An RDP session to the host on the given port, as the log-on user, 640 x 480. */
	private static SessionParameters rdp(String port, int securityProtocols) {
		SessionParameters p = new SessionParameters();
		p.mProtocolType = SessionParameters.ProtocolType.RDP;
		p.mAddresses = new NetworkAddress[] { new NetworkAddress(HOST, port(port)) };
		p.mUserName = System.getProperty("e2e.user");
		p.mPassword = System.getProperty("e2e.password");
		p.mScreenWidth = 640;
		p.mScreenHeight = 480;
		p.mSupportedSecurityProtocols = securityProtocols;
		return p;
	}

	/**
	 * Opens the session and waits until it runs (Demand Active, Confirm Active, finalization): the
	 * host's desktop is drawn with no progress dialog over it; a pointer move goes out.
	 */
	private static void rdpDesktop(SessionParameters p) throws Exception {
		SessionActivity a = open(p);
		assertNotNull(a.connection);
		await("the RDP connection to run", () -> a.connection.ready);
		await("the desktop to be drawn", () -> drawn(a.connection.viewport));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("the progress dialog is left over the desktop", a.progressDialog != null && a.progressDialog.isShowing());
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
		rdpDesktop(rdp("rdp", RdpNegotiationRequest.PROTOCOL_RDP_FLAG));
	}

	@Test
	public void rdpSessionOverTls() throws Exception {
		rdpDesktop(rdp("rdp", RdpNegotiationRequest.PROTOCOL_SSL_FLAG));
	}

	/**
	 * Disconnected at once in the background, the session connects again in the foreground: the
	 * new connection reads none of the old one's bytes and draws the desktop anew.
	 */
	@Test
	public void rdpSessionConnectsAgainInTheForeground() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_disconnect_when_not_in_foreground_key", "0").commit();
		SessionParameters p = rdp("rdp", RdpNegotiationRequest.PROTOCOL_RDP_FLAG);
		p.mKeyboardMapper = KeyboardMapper.forLayoutId(0x409);
		ActivityController<SessionActivity> c = Robolectric.buildActivity(SessionActivity.class,
				new Intent().putExtra("com.fenreto.android.rdpclient.extra.session_parameters", p)).setup();
		SessionActivity a = c.get();
		await("the desktop to be drawn", () -> a.connection.ready && drawn(a.connection.viewport));
		c.pause().stop();
		a.connection.thread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.connection.ready);
		Field bitmap = a.connection.viewport.getClass().getDeclaredField("bitmap");
		bitmap.setAccessible(true);
		((Bitmap) bitmap.get(a.connection.viewport)).eraseColor(0);
		c.restart().start().resume();
		await("the connection to run again", () -> a.connection.ready);
		await("the desktop to be drawn again", () -> drawn(a.connection.viewport));
		Thread.sleep(1000);
		assertTrue("the new connection ended", a.connection.thread.isAlive());
	}

	/**
	 * With the warning on, xrdp's self-made certificate is questioned (untrusted, then not made out
	 * to the host's address); allowed this time at each warning, the session draws the desktop.
	 */
	@Test
	public void rdpSessionOverTlsWithTheCertificateAllowedThisTime() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_warn_ssl_cert_untrusted", true).commit();
		SessionActivity a = open(rdp("rdp", RdpNegotiationRequest.PROTOCOL_SSL_FLAG));
		int[] warnings = { 0 };
		await("the desktop to be drawn", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing() && d.findViewById(R.id.thumbprint) != null) {
				((AlertDialog) d).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				warnings[0]++;
			}
			return drawn(a.connection.viewport);
		});
		assertTrue(warnings[0] > 0);
	}

	/** freerdp-shadow authenticates the user by NTLMv2 against its SAM file, then shows its Xvfb screen. */
	@Test
	public void rdpSessionWithNla() throws Exception {
		rdpDesktop(rdp("nla", RdpNegotiationRequest.PROTOCOL_SSL_FLAG | RdpNegotiationRequest.PROTOCOL_HYBRID_FLAG));
	}

	/** Processes on this machine (the hosts' machine) that run the named program. */
	private static long running(String program) {
		return ProcessHandle.allProcesses().filter(h -> h.info().command().map(c -> c.endsWith("/" + program)).orElse(false)).count();
	}

	/** Pixels of the renderer's bitmap that are white, as xlogo paints its window. */
	private static int white(Object renderer) {
		int n = 0;
		for (int v : pixels(renderer))
			if ((v & 0xf0f0f0) == 0xf0f0f0)
				n++;
		return n;
	}

	/**
	 * RemoteApp through the go-between in front of xrdp: the server's Handshake starts the
	 * client's Client Execute, xlogo runs once on the server and the client draws its window.
	 */
	@Test
	public void remoteAppStartsTheProgramOnceAndDrawsIt() throws Exception {
		long before = running("xlogo");
		SessionParameters p = rdp("rail", RdpNegotiationRequest.PROTOCOL_RDP_FLAG);
		p.mUseRail = true;
		p.mRailApplicationName = "xlogo";
		SessionActivity a = open(p);
		await("the RDP connection to run", () -> a.connection.ready);
		await("xlogo's window to be drawn", () -> white(a.connection.viewport) > 2000);
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, running("xlogo"));
		assertTrue(a.connection.thread.isAlive());
		a.connection.disconnect();
	}

	/**
	 * Remote assistance: the novice's invitation opened as Android hands it on, the password given;
	 * the session reaches connected, shows the novice's desktop, control is granted and the
	 * novice's chat line arrives.
	 */
	@Test
	public void remoteAssistanceGetsControlAndAChatLine() throws Exception {
		android.net.Uri uri = android.net.Uri.parse("content://invitations/novice");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
				new java.io.FileInputStream(System.getProperty("e2e.ra.invitation")));
		RemoteAssistanceActivity ra = Robolectric.buildActivity(RemoteAssistanceActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
		ra.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.ra_action_connect));
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.EditText) dialog.findViewById(R.id.password_edit)).setText(System.getProperty("e2e.ra.password"));
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SessionActivity a = Robolectric.buildActivity(SessionActivity.class, shadowOf(ra).getNextStartedActivity()).setup().get();
		// The session takes the size of its surface, as the window system reports it.
		a.sessionView.surfaceChanged(a.sessionView.getHolder(), android.graphics.PixelFormat.RGBA_8888, 640, 480);
		await("the expert to be connected", () -> a.connection.isEncrypted());
		await("the novice's desktop to be drawn", () -> drawn(a.connection.viewport));
		a.connection.setUp();
		await("control to be granted", () -> a.connection.isTerminated());
		android.widget.ListView chat = (android.widget.ListView) a.findViewById(R.id.chat_messages_list_view);
		await("a chat line from the novice", () -> chat.getAdapter().getCount() > 0);
		assertTrue(chat.getAdapter().getItem(0).toString().startsWith(System.getProperty("e2e.user") + ": "));
		a.connection.disconnect();
	}

	/** RDP to xrdp through the stand-in RD Gateway (stubs/RdGateway.java) with the given gateway password. */
	private static SessionParameters gateway(String gatewayPassword) {
		SessionParameters p = rdp("rdp", new SessionParameters().mSupportedSecurityProtocols);
		p.mUseTsg = true;
		p.mTsgAddress = HOST + ":" + port("gateway");
		p.mTsgUserName = System.getProperty("e2e.user");
		p.mTsgPassword = gatewayPassword;
		return p;
	}

	/** Waits for an alert on top of the "Connecting…" progress dialog. */
	private static AlertDialog awaitDialog(String what) throws InterruptedException {
		await(what, () -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void rdpSessionThroughTheRdGatewayDrawsTheDesktop() throws Exception {
		rdpDesktop(gateway(System.getProperty("e2e.password")));
	}

	/** The gateway refuses the NTLM response of a wrong password; the session says its log-on failed. */
	@Test
	public void wrongGatewayPasswordShowsTheGatewayLogonFailure() throws Exception {
		SessionActivity a = open(gateway("not-" + System.getProperty("e2e.password")));
		ShadowAlertDialog dialog = shadowOf(awaitDialog("the gateway log-on failure"));
		assertEquals(a.getString(R.string.tsg_logon_attempt_failed_dialog_title), dialog.getTitle().toString());
		assertEquals(a.getString(R.string.tsg_logon_attempt_failed_dialog_message), dialog.getMessage().toString());
		assertFalse(a.connection.ready);
	}

	/**
	 * With the certificate warning on, the gateway's self-made certificate is asked about as
	 * untrusted only (its name is the gateway's host, the port aside); allowed, the session runs.
	 */
	@Test
	public void untrustedGatewayCertificateIsAskedAboutThenAllowed() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_warn_ssl_cert_untrusted", true).commit();
		SessionParameters p = gateway(System.getProperty("e2e.password"));
		p.mSupportedSecurityProtocols = RdpNegotiationRequest.PROTOCOL_RDP_FLAG;
		SessionActivity a = open(p);
		AlertDialog warning = awaitDialog("the gateway certificate warning");
		List<String> texts = new ArrayList<>();
		texts(warning.getWindow().getDecorView(), texts);
		assertTrue(texts.toString(), texts.contains(a.getString(R.string.ssl_untrusted)));
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("the RDP connection through the gateway to run", () -> a.connection.ready);
	}

	private static void texts(View view, List<String> out) {
		if (view instanceof TextView)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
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
