package vnc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenreto.android.rdpclient.SessionActivity;
import com.fenreto.android.rdpclient.SessionParameters;
import com.fenreto.rdplib.NetworkAddress;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import unnamed.BitmapRenderer;

/**
 * A VNC session as the session screen starts it, against a small RFB 3.8 server script on a
 * loopback socket: the handshake, the client's set-up messages, Hextile and ZRLE pixels in the
 * session's framebuffer, and the VNC authentication response.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VncSessionTest {
    private final ServerSocket server;
    private ActivityController<SessionActivity> controller;

    public VncSessionTest() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10000);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private Socket startSession(String password) throws Exception {
        SessionParameters sp = new SessionParameters();
        sp.mProtocolType = SessionParameters.ProtocolType.VNC;
        sp.mAddresses = new NetworkAddress[] { new NetworkAddress("127.0.0.1", server.getLocalPort()) };
        sp.mPreferredBitsPerPixel = 32;
        sp.mPassword = password;
        Intent intent = new Intent().putExtra("com.fenreto.android.rdpclient.extra.session_parameters", sp);
        controller = Robolectric.buildActivity(SessionActivity.class, intent).setup();
        Socket s = server.accept();
        s.setSoTimeout(10000);
        return s;
    }

    private static byte[] read(DataInputStream in, int n) throws Exception {
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    private static void handshake(DataInputStream in, DataOutputStream out, int securityType) throws Exception {
        out.write("RFB 003.008\n".getBytes(StandardCharsets.US_ASCII));
        out.write(bytes(1, securityType));
        out.flush();
        assertEquals("RFB 003.008\n", new String(read(in, 12), StandardCharsets.US_ASCII));
        assertEquals(securityType, in.read());
    }

    private static int zrle(DataOutputStream out, Deflater deflater, byte[] tile) throws Exception {
        byte[] z = new byte[1024];
        deflater.setInput(tile);
        int n = deflater.deflate(z, 0, z.length, Deflater.SYNC_FLUSH);
        out.writeInt(n);
        out.write(z, 0, n);
        return n;
    }

    @Test
    public void noneSecurityHandshakeThenHextileAndZrlePixelsReachTheFramebuffer() throws Exception {
        Socket s = startSession("");
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        handshake(in, out, 1);
        out.writeInt(0); // SecurityResult OK
        out.flush();
        assertEquals(1, in.read()); // ClientInit: shared desktop
        // ServerInit: 40x20, 32 bpp, depth 24, little-endian true colour, red at 16, green 8, blue 0
        out.write(bytes(0, 40, 0, 20, 32, 24, 0, 1, 0, 255, 0, 255, 0, 255, 16, 8, 0, 0, 0, 0));
        out.writeInt(4);
        out.write("test".getBytes(StandardCharsets.US_ASCII));
        out.flush();

        byte[] setEncodings = read(in, 4 + 11 * 4);
        assertArrayEquals(bytes(2, 0, 0, 11), Arrays.copyOf(setEncodings, 4));
        assertEquals(16, ByteBuffer.wrap(setEncodings, 8, 4).getInt()); // ZRLE offered second
        assertArrayEquals(bytes(0, 0, 0, 0, 32, 24, 0, 1, 0, 255, 0, 255, 0, 255, 16, 8, 0, 0, 0, 0), read(in, 20));
        assertArrayEquals(bytes(3, 0, 0, 0, 0, 0, 0, 40, 0, 20), read(in, 10));

        // FramebufferUpdate with three rectangles
        out.write(bytes(0, 0, 0, 3));
        // Hextile 20x16 at (0,0): tile 1 red background, one green 4x5 subrect at (2,3);
        // tile 2 (4 wide) keeps the background, one blue 1x1 subrect at (1,2) coloured itself
        out.write(bytes(0, 0, 0, 0, 0, 20, 0, 16, 0, 0, 0, 5));
        out.write(bytes(2 | 4 | 8, 0, 0, 0xFF, 0, 0, 0xFF, 0, 0, 1, 0x23, 0x34));
        out.write(bytes(8 | 16, 1, 0xFF, 0, 0, 0, 0x12, 0x00));
        // ZRLE 20x10 at (20,0): packed palette of blue and white, one bit per pixel, column x=1 white
        Deflater deflater = new Deflater();
        out.write(bytes(0, 20, 0, 0, 0, 20, 0, 10, 0, 0, 0, 16));
        ByteArrayOutputStream tile = new ByteArrayOutputStream();
        tile.write(bytes(2, 0xFF, 0, 0, 0xFF, 0xFF, 0xFF));
        for (int row = 0; row < 10; row++) {
            tile.write(bytes(0x40, 0, 0));
        }
        zrle(out, deflater, tile.toByteArray());
        // ZRLE 20x10 at (20,10), same zlib stream: palette RLE of green and white,
        // 150 green, one white, 49 white
        out.write(bytes(0, 20, 0, 10, 0, 20, 0, 10, 0, 0, 0, 16));
        zrle(out, deflater, bytes(130, 0, 0xFF, 0, 0xFF, 0xFF, 0xFF, 0x80, 149, 0x01, 0x81, 48));
        out.flush();
        // the next request comes once the update is drawn: incremental, whole desktop
        assertArrayEquals(bytes(3, 1, 0, 0, 0, 0, 0, 40, 0, 20), read(in, 10));
        shadowOf(Looper.getMainLooper()).idle();

        SessionActivity activity = controller.get();
        BitmapRenderer renderer = (BitmapRenderer) ((VncClientEngine) activity.connection).framebufferSink;
        Field f = BitmapRenderer.class.getDeclaredField("bitmap");
        f.setAccessible(true);
        Bitmap bitmap = (Bitmap) f.get(renderer);
        assertEquals(40, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
        int red = 0xFFFF0000, green = 0xFF00FF00, blue = 0xFF0000FF, white = 0xFFFFFFFF;
        int[][] expected = {
                { 0, 0, red }, { 2, 3, green }, { 5, 7, green }, { 6, 3, red }, { 2, 8, red }, { 15, 15, red },
                { 16, 0, red }, { 17, 2, blue }, { 19, 15, red },
                { 20, 0, blue }, { 21, 0, white }, { 22, 9, blue }, { 21, 9, white },
                { 20, 10, green }, { 29, 16, green }, { 30, 17, white }, { 39, 19, white } };
        for (int[] e : expected) {
            assertEquals("pixel " + e[0] + "," + e[1], Integer.toHexString(e[2]), Integer.toHexString(bitmap.getPixel(e[0], e[1])));
        }
        s.close();
    }

    @Test
    public void vncAuthenticationAnswersTheChallengeWithDesUnderTheBitReversedPassword() throws Exception {
        Socket s = startSession("secret");
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        handshake(in, out, 2);
        byte[] challenge = bytes(0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77,
                0x88, 0x99, 0xAA, 0xBB, 0xCC, 0xDD, 0xEE, 0xFF);
        out.write(challenge);
        out.flush();
        byte[] response = read(in, 16);

        // RFB 7.2.2: the password, padded to 8 bytes, with each byte's bits reversed, is the DES key
        byte[] key = new byte[8];
        byte[] password = "secret".getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < password.length; i++) {
            key[i] = (byte) (Integer.reverse(password[i]) >>> 24);
        }
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        assertArrayEquals(des.doFinal(challenge), response);
        s.close();
    }

    /** Set to disconnect a minute after leaving the foreground, a VNC session in the background stops then. */
    @Test
    public void backgroundSessionStopsAfterTheChosenDelay() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_disconnect_when_not_in_foreground_key", "10").commit();
        Socket s = startSession("");
        controller.pause().stop();
        assertTrue(controller.get().connection.running);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(controller.get().connection.running);
        controller.destroy();
        controller = null;
        s.close();
    }
}
