package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.SessionActivity;
import com.fenreto.android.rdpclient.SessionParameters;
import com.fenreto.android.rdpclient.api.RdpParameters;
import com.fenreto.rdplib.CertificateManager;
import com.fenreto.rdplib.RdpLayer;

import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.security.cert.CertificateException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * SessionActivity opened from SessionParameters for RDP at a loopback port nothing listens on; the
 * input tests then take the engine as the server's activation leaves it (fast-path input) and read
 * what it queues for the socket.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionActivityTest {

	private static SessionActivity start(int keyboardLayout) throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		RdpParameters p = new RdpParameters();
		p.mAddress = "127.0.0.1:" + port;
		p.mUserName = "alice";
		p.mDomain = "CORP";
		p.mScreenWidth = 800;
		p.mScreenHeight = 600;
		p.mColorDepth = 16;
		p.mKeyboardLayout = keyboardLayout;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class)
				.putExtra("com.fenreto.android.rdpclient.extra.session_parameters", new SessionParameters(RuntimeEnvironment.getApplication(), p));
		SessionActivity a = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
		waitForError(a);
		return a;
	}

	private static void waitForError(SessionActivity a) throws InterruptedException {
		for (int i = 0; i < 500 && (a.errorDialog == null || !a.errorDialog.isShowing()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no error dialog", a.errorDialog != null && a.errorDialog.isShowing());
	}

	/** Leaves the engine as a server's activation granting fast-path input does, with an empty send queue. */
	private static void activate(SessionActivity a) throws InterruptedException {
		RdpClientEngine engine = (RdpClientEngine) a.connection;
		engine.thread.join(); // its end empties the send queue
		engine.ready = true;
		engine.rdpLayer.fastPathInputEnabled = true;
		engine.rdpLayer.state = RdpLayer.State.RUNNING;
		engine.x224Layer.transport.sendQueue.clear();
	}

	/** Fast-path input events queued for the socket: keyboard as flags << 8 | scancode, mouse as its pointer flags. */
	private static List<Integer> sent(SessionActivity a) {
		List<Integer> events = new ArrayList<Integer>();
		for (ByteBuffer pdu : ((RdpClientEngine) a.connection).x224Layer.transport.sendQueue) {
			int pos = pdu.position();
			int header = pdu.get(pos++) & 0xff;
			pos += (pdu.get(pos) & 0x80) != 0 ? 2 : 1;
			for (int n = header >> 2 & 0xf; n > 0; n--) {
				int event = pdu.get(pos++) & 0xff;
				if (event >> 5 == 0) {
					events.add((event & 0x1f) << 8 | (pdu.get(pos++) & 0xff));
				} else {
					events.add((pdu.get(pos) & 0xff) | (pdu.get(pos + 1) & 0xff) << 8);
					pos += 6;
				}
			}
		}
		return events;
	}

	@Test
	public void refusedConnectionShowsErrorDialogAndOkCloses() throws Exception {
		SessionActivity a = start(0x409);
		assertEquals(a.getString(R.string.connection_closed_dialog_title), shadowOf(a.errorDialog).getTitle().toString());
		assertNull(a.progressDialog);
		a.errorDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void credentialsReachTheX224LayerInCredSspOrder() throws Exception {
		SessionActivity a = start(0x409);
		RdpClientEngine engine = (RdpClientEngine) a.connection;
		assertEquals("CORP", engine.x224Layer.domain);
		assertEquals("alice", engine.x224Layer.userName);
		assertEquals("", engine.x224Layer.password);

		a.showCredentialsDialog();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.domain_edit)).setText("OTHER");
		((EditText) d.findViewById(R.id.username_edit)).setText(" bob ");
		((EditText) d.findViewById(R.id.password_edit)).setText("s3cret ");
		a.errorDialog = null;
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("OTHER", engine.x224Layer.domain);
		assertEquals("bob", engine.x224Layer.userName);
		assertEquals("s3cret ", engine.x224Layer.password);
		// the connection is tried again and fails again
		waitForError(a);
	}

	@Test
	public void certificateWarningTrustsForTheSessionOrForGood() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_warn_ssl_cert_untrusted", true).commit();
		SessionActivity a = start(0x409);
		CertificateManager.CertificateError err = new CertificateManager.CertificateError();
		err.type = CertificateManager.CertificateError.Type.UNTRUSTED;
		err.chain = CertificateCheckTest.chain();
		int[] buttons = { DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE };
		for (int button : buttons) {
			a.showCertificateWarning(err);
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("rdp.example.test", ((TextView) d.findViewById(R.id.to_common)).getText().toString());
			a.errorDialog = null;
			d.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			waitForError(a); // connecting again
			new CertificateManager.ServerTrustManager(SessionActivity.getCertificateManager(a), "rdp.example.test").checkServerTrusted(err.chain, "RSA");
			DatabaseCertificateManager stored = new DatabaseCertificateManager(a);
			stored.initTrustManagers();
			try {
				new CertificateManager.ServerTrustManager(stored, "rdp.example.test").checkServerTrusted(err.chain, "RSA");
				assertEquals(DialogInterface.BUTTON_POSITIVE, button);
			} catch (CertificateException e) {
				assertEquals(DialogInterface.BUTTON_NEUTRAL, button);
			}
		}
	}

	@Test
	public void imeTextIsTypedWithTheServerLayoutScancodes() throws Exception {
		SessionActivity a = start(0x407); // German
		activate(a);
		a.sessionView.onCreateInputConnection(new EditorInfo()).commitText("z@\u00df", 1);
		assertEquals(List.of(0x015, 0x115, // z: the key US layouts call Y
				0x238, 0x010, 0x338, 0x110, // @: AltGr (right Alt, extended) + Q
				0x00c, 0x10c), // ß: the key right of 0
				sent(a));
	}

	/** A Control key released before its press was seen (held as the view took focus) still works afterwards. */
	@Test
	public void controlReleasedBeforeItsPressIsSentLater() throws Exception {
		SessionActivity a = start(0x409);
		activate(a);
		for (int code : new int[] { KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_CTRL_RIGHT }) {
			a.sessionView.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
			a.sessionView.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
			a.sessionView.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		assertEquals(List.of(0x01d, 0x11d, 0x21d, 0x31d), sent(a)); // right Control is extended
	}

	@Test
	public void tapIsLeftClickAndTwoFingerTapRightClick() throws Exception {
		SessionActivity a = start(0x409);
		activate(a);
		long t = SystemClock.uptimeMillis();
		a.sessionView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		a.sessionView.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		List<Integer> tap = sent(a);
		assertEquals(List.of(0x9000, 0x1000), tap.subList(tap.size() - 2, tap.size()));
		assertFalse(tap.contains(0xa000));

		((RdpClientEngine) a.connection).x224Layer.transport.sendQueue.clear();
		t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pp[1].id = 1;
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		pc[0].x = 100; pc[0].y = 100; pc[1].x = 160; pc[1].y = 100;
		a.sessionView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		a.sessionView.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		a.sessionView.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		a.sessionView.onTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		List<Integer> twoFinger = sent(a);
		assertEquals(List.of(0xa000, 0x2000), twoFinger.subList(twoFinger.size() - 2, twoFinger.size()));
		assertFalse(twoFinger.contains(0x9000));
	}
}
