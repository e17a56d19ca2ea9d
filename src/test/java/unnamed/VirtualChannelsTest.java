package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.SessionActivity;
import com.fenreto.android.rdpclient.SessionParameters;
import com.fenreto.rdplib.NetworkAddress;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.keyboard.UsKeyboardMapper;
import com.fenreto.rdplib.remoteassistance.RemoteAssistanceParameters;
import com.fenreto.rdplib.x224.X224Layer;

/**
 * The static virtual channels as the session screen and the engine join them: server PDUs built
 * by hand per MS-RDPECLIP, MS-RDPEDYC/MS-RDPEAI, MS-RDPERP, MS-RA and MS-RDPEA enter through
 * RdpLayer.onDataReceived, and the client's answers are read back from the TPKT send queue
 * (X.224, MCS Send Data Request and CHANNEL_PDU_HEADER taken off).
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualChannelsTest {
    private SessionActivity activity;
    private RdpClientEngine engine;

    private void start(boolean microphone) {
        SessionParameters sp = new SessionParameters();
        sp.mAddresses = new NetworkAddress[] { new NetworkAddress("localhost", 1) };
        sp.mKeyboardMapper = new UsKeyboardMapper();
        sp.mPlayAudioOnClient = true;
        sp.mEnableClipboardRedirection = true;
        sp.mEnableMicrophoneRedirection = microphone;
        sp.mUseRail = true;
        sp.mRailApplicationName = "notepad.exe";
        RemoteAssistanceParameters ra = new RemoteAssistanceParameters();
        ra.mPassword = "secret";
        ra.mRaConnectionString = "<E><A KH=\"k\" ID=\"s\"/></E>";
        ra.mPassStub = "stub";
        ra.mExpertName = "expert";
        ra.mNoviceName = "novice";
        sp.mRemoteAssistanceParameters = ra;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class);
        intent.putExtra("com.fenreto.android.rdpclient.extra.session_parameters", sp);
        activity = Robolectric.buildActivity(SessionActivity.class, intent).create().get();
        engine = (RdpClientEngine) activity.connection;
        engine.x224Layer.state = X224Layer.State.CONNECTED;
        for (int i = 0; i < engine.rdpLayer.channels.length; i++) {
            engine.rdpLayer.channels[i].channelId = 1004 + i;
        }
    }

    private VirtualChannel channel(String name) {
        for (VirtualChannel c : engine.rdpLayer.channels) {
            if (c.getName().equals(name)) {
                return c;
            }
        }
        throw new AssertionError(name);
    }

    /** One server PDU, in a single chunk, on the named channel. */
    private void receive(String name, Bytes pdu) throws Exception {
        byte[] body = pdu.toByteArray();
        byte[] all = new Bytes().u32(body.length).u32(VirtualChannel.CHANNEL_FLAG_FIRST | VirtualChannel.CHANNEL_FLAG_LAST).raw(body).toByteArray();
        engine.rdpLayer.onDataReceived(new ReceivingBuffer(all), 0, all.length, channel(name).channelId);
    }

    /** The payload of the next channel PDU the client sends on the named channel. */
    private ByteBuffer sent(String name, boolean showProtocol) throws Exception {
        ByteBuffer out = engine.x224Layer.transport.sendQueue.poll(3, TimeUnit.SECONDS);
        if (out == null) {
            fail("nothing sent on " + name);
        }
        out = out.slice();
        assertEquals(3, out.get(0));
        assertEquals(out.limit(), out.getShort(2));
        assertEquals(0x64, out.get(7));
        assertEquals(channel(name).channelId, out.getShort(10));
        int pos = (out.get(13) & 0x80) != 0 ? 15 : 14;
        out.position(pos);
        ByteBuffer channelPdu = out.slice().order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(channelPdu.limit() - 8, channelPdu.getInt(0));
        int flags = VirtualChannel.CHANNEL_FLAG_FIRST | VirtualChannel.CHANNEL_FLAG_LAST;
        assertEquals(showProtocol ? flags | VirtualChannel.CHANNEL_FLAG_SHOW_PROTOCOL : flags, channelPdu.getInt(4));
        channelPdu.position(8);
        return channelPdu.slice().order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] bytes(ByteBuffer b, int from) {
        byte[] r = new byte[b.limit() - from];
        ((ByteBuffer) b.duplicate().position(from)).get(r);
        return r;
    }

    private static final class Bytes extends ByteArrayOutputStream {
        Bytes u8(int v) { write(v); return this; }
        Bytes u16(int v) { return u8(v).u8(v >> 8); }
        Bytes u32(int v) { return u16(v).u16(v >> 16); }
        Bytes raw(byte[] b) { write(b, 0, b.length); return this; }
        Bytes utf16z(String s) { return raw((s + "\0").getBytes(StandardCharsets.UTF_16LE)); }
        Bytes zeros(int n) { return raw(new byte[n]); }
    }

    @Test
    public void clipboardTextGoesBothWays() throws Exception {
        start(false);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText("local text");

        // Monitor Ready: the client answers with its general capability set and a format list
        // offering CF_UNICODETEXT (13) with a short (32-byte) name.
        receive("cliprdr", new Bytes().u16(1).u16(0).u32(0));
        ByteBuffer caps = sent("cliprdr", true);
        assertEquals(7, caps.getShort(0));
        assertEquals(16, caps.getInt(4));
        assertEquals(1, caps.getShort(8));
        assertEquals(1, caps.getShort(12));
        assertEquals(12, caps.getShort(14));
        assertEquals(2, caps.getInt(16));
        ByteBuffer formats = sent("cliprdr", true);
        assertEquals(2, formats.getShort(0));
        assertEquals(36, formats.getInt(4));
        assertEquals(13, formats.getInt(8));

        // The server asks for that text: Format Data Response with CB_RESPONSE_OK.
        receive("cliprdr", new Bytes().u16(4).u16(0).u32(4).u32(13));
        ByteBuffer data = sent("cliprdr", true);
        assertEquals(5, data.getShort(0));
        assertEquals(1, data.getShort(2));
        assertEquals(22, data.getInt(4));
        assertArrayEquals(new Bytes().utf16z("local text").toByteArray(), bytes(data, 8));

        // A lock request, which the client has no answer for, leaves the channel working.
        receive("cliprdr", new Bytes().u16(0xA).u16(0).u32(4).u32(1));

        // The server copies: its format list (CF_TEXT, CF_UNICODETEXT) is acknowledged and the
        // client asks for CF_UNICODETEXT; the data it then gets lands on the device clipboard.
        receive("cliprdr", new Bytes().u16(2).u16(0).u32(72).u32(1).zeros(32).u32(13).zeros(32));
        ByteBuffer ack = sent("cliprdr", true);
        assertEquals(3, ack.getShort(0));
        assertEquals(1, ack.getShort(2));
        assertEquals(0, ack.getInt(4));
        ByteBuffer request = sent("cliprdr", true);
        assertEquals(4, request.getShort(0));
        assertEquals(4, request.getInt(4));
        assertEquals(13, request.getInt(8));
        receive("cliprdr", new Bytes().u16(5).u16(1).u32(14).utf16z("remote"));
        assertEquals("remote", clipboard.getText().toString());
    }

    @Test
    public void dynamicChannelsOpenAudioInputOnlyWithTheMicrophoneOn() throws Exception {
        start(true);
        // DYNVC_CAPS_VERSION2: the client answers version 1, the highest it speaks.
        receive("drdynvc", new Bytes().u8(0x50).u8(0).u16(2).u16(0).u16(0).u16(0).u16(0));
        assertArrayEquals(new byte[] { 0x50, 0, 1, 0 }, bytes(sent("drdynvc", false), 0));

        // DYNVC_CREATE_REQ for AUDIO_INPUT on channel 3: CreationStatus 0.
        receive("drdynvc", new Bytes().u8(0x10).u8(3).raw("AUDIO_INPUT\0".getBytes(StandardCharsets.US_ASCII)));
        assertArrayEquals(new byte[] { 0x10, 3, 0, 0, 0, 0 }, bytes(sent("drdynvc", false), 0));

        // MSG_SNDIN_VERSION in a DYNVC_DATA: the client answers version 1.
        receive("drdynvc", new Bytes().u8(0x30).u8(3).u8(1).u32(1));
        assertArrayEquals(new byte[] { 0x30, 3, 1, 1, 0, 0, 0 }, bytes(sent("drdynvc", false), 0));

        // MSG_SNDIN_FORMATS with PCM 44.1 kHz stereo and GSM 6.10 8 kHz mono: the client sends
        // MSG_SNDIN_DATA_INCOMING, then its formats, of which it keeps GSM only.
        Bytes pcm = new Bytes().u16(1).u16(2).u32(44100).u32(176400).u16(4).u16(16).u16(0);
        Bytes gsm = new Bytes().u16(0x31).u16(1).u32(8000).u32(1625).u16(65).u16(0).u16(2).u16(320);
        receive("drdynvc", new Bytes().u8(0x30).u8(3).u8(2).u32(2).u32(9 + 18 + 20).raw(pcm.toByteArray()).raw(gsm.toByteArray()));
        assertArrayEquals(new byte[] { 0x30, 3, 5 }, bytes(sent("drdynvc", false), 0));
        ByteBuffer reply = sent("drdynvc", false);
        assertEquals(0x30, reply.get(0));
        assertEquals(2, reply.get(2));
        assertEquals(1, reply.getInt(3));
        assertEquals(9 + 20, reply.getInt(7));
        assertArrayEquals(gsm.toByteArray(), bytes(reply, 11));

        // With the microphone switched off the server's AUDIO_INPUT is refused.
        start(false);
        receive("drdynvc", new Bytes().u8(0x10).u8(3).raw("AUDIO_INPUT\0".getBytes(StandardCharsets.US_ASCII)));
        ByteBuffer refused = sent("drdynvc", false);
        assertEquals(0xC0000001, refused.getInt(2));
    }

    @Test
    public void remoteAppHandshakeSendsStatusParametersAndExec() throws Exception {
        start(false);
        receive("rail", new Bytes().u16(5).u16(8).u32(7601));
        assertArrayEquals(new byte[] { 5, 0, 8, 0, 0, 0, 0, 0 }, bytes(sent("rail", true), 0));
        // TS_RAIL_ORDER_CLIENTSTATUS with no flags.
        assertArrayEquals(new byte[] { 11, 0, 8, 0, 0, 0, 0, 0 }, bytes(sent("rail", true), 0));
        // TS_RAIL_ORDER_SYSPARAM: SystemParam and a one-byte body, 9 bytes in all.
        for (int param : new int[] { 0x25, 0x100B, 0x45, 0x21 }) {
            assertArrayEquals(new Bytes().u16(3).u16(9).u32(param).u8(0).toByteArray(), bytes(sent("rail", true), 0));
        }
        // TS_RAIL_ORDER_EXEC: flags, the three lengths, then the program name.
        ByteBuffer exec = sent("rail", true);
        assertArrayEquals(new Bytes().u16(1).u16(34).u16(9).u16(22).u16(0).u16(0)
                .raw("notepad.exe".getBytes(StandardCharsets.UTF_16LE)).toByteArray(), bytes(exec, 0));

        // A failed TS_RAIL_ORDER_EXEC_RESULT ends the session with its reason.
        try {
            receive("rail", new Bytes().u16(0x80).u16(24).u16(0).u16(5).u32(2).u16(0).u16(8).raw("calc".getBytes(StandardCharsets.UTF_16LE)));
            fail();
        } catch (RdplibException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("The requested RemoteApp application or file path could not be found."));
        }
    }

    private static Bytes remdesk(String channelName, Bytes data) {
        byte[] name = (channelName + "\0").getBytes(StandardCharsets.UTF_16LE);
        byte[] body = data.toByteArray();
        return new Bytes().u32(name.length).u32(body.length).raw(name).raw(body);
    }

    private ByteBuffer sentRemdesk(String channelName) throws Exception {
        ByteBuffer b = sent("remdesk", false);
        byte[] name = (channelName + "\0").getBytes(StandardCharsets.UTF_16LE);
        assertEquals(name.length, b.getInt(0));
        assertEquals(b.limit() - 8 - name.length, b.getInt(4));
        assertArrayEquals(name, java.util.Arrays.copyOfRange(bytes(b, 8), 0, name.length));
        b.position(8 + name.length);
        return b.slice().order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void remoteAssistanceAuthenticatesTakesControlAndChats() throws Exception {
        start(false);
        // REMDESK_CTL_SERVER_ANNOUNCE: the expert sends its version (1.2) and authenticates with
        // the connection string and the expert blob; the PassStub goes RC4-encrypted under
        // MD5(password), with its length in front.
        receive("remdesk", remdesk("RC_CTL", new Bytes().u32(4)));
        assertArrayEquals(new Bytes().u32(6).u32(1).u32(2).toByteArray(), bytes(sentRemdesk("RC_CTL"), 0));
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest("secret".getBytes(StandardCharsets.UTF_16LE)), "ARCFOUR"));
        StringBuilder pass = new StringBuilder();
        for (byte b : rc4.doFinal(new Bytes().u32(8).raw("stub".getBytes(StandardCharsets.UTF_16LE)).toByteArray())) {
            pass.append(String.format("%02X", b));
        }
        String blob = "11;NAME=expert29;PASS=" + pass;
        assertArrayEquals(new Bytes().u32(3).utf16z("<E><A KH=\"k\" ID=\"s\"/></E>").utf16z(blob).toByteArray(), bytes(sentRemdesk("RC_CTL"), 0));
        assertTrue(!engine.isEncrypted());

        // REMDESK_CTL_RESULT 0: the expert asks to connect to the session.
        receive("remdesk", remdesk("RC_CTL", new Bytes().u32(2).u32(0)));
        assertArrayEquals(new Bytes().u32(1).utf16z("<E><A KH=\"k\" ID=\"s\"/></E>").toByteArray(), bytes(sentRemdesk("RC_CTL"), 0));
        assertTrue(engine.isEncrypted());

        // Request control, and the novice accepts.
        engine.setUp();
        assertArrayEquals(new Bytes().utf16z("<RCCOMMAND NAME=\"REMOTECTRLSTART\"/>").toByteArray(), bytes(sentRemdesk("71"), 0));
        receive("remdesk", remdesk("71", new Bytes().raw("<RCCOMMAND NAME=\"ACCEPTRC\"/>".getBytes(StandardCharsets.UTF_16LE))));
        assertTrue(engine.isTerminated());

        // Chat both ways: the novice's text reaches the chat window through SessionTextListener.
        engine.sendText("hi");
        assertArrayEquals(new Bytes().utf16z("hi").toByteArray(), bytes(sentRemdesk("70"), 0));
        receive("remdesk", remdesk("70", new Bytes().utf16z("hello")));
        shadowOf(Looper.getMainLooper()).idle();
        ListView chat = (ListView) activity.findViewById(R.id.chat_messages_list_view);
        assertEquals("novice: hello", chat.getAdapter().getItem(chat.getAdapter().getCount() - 1));
    }

    @Test
    public void soundFormatsAndPcmWaveReachTheAudioTrack() throws Exception {
        start(false);
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });
        // Server Audio Formats and Version (version 6) offering PCM 22.05 kHz mono 16-bit.
        Bytes pcm = new Bytes().u16(1).u16(1).u32(22050).u32(44100).u16(2).u16(16).u16(0);
        receive("rdpsnd", new Bytes().u8(7).u8(0).u16(20 + 18).u32(0).u32(0).u32(0).u16(0).u16(1).u8(0).u16(6).u8(0).raw(pcm.toByteArray()));
        ByteBuffer formats = sent("rdpsnd", false);
        assertEquals(7, formats.get(0));
        assertEquals(formats.limit() - 4, formats.getShort(2));
        assertEquals(1, formats.getInt(4)); // TSSNDCAPS_ALIVE
        assertEquals(1, formats.getShort(18));
        assertEquals(6, formats.getShort(21));
        assertArrayEquals(pcm.toByteArray(), bytes(formats, 24));
        // Quality Mode PDU, for version 6 and later: DYNAMIC_QUALITY for the default setting.
        assertArrayEquals(new byte[] { 0x0C, 0, 4, 0, 0, 0, 0, 0 }, bytes(sent("rdpsnd", false), 0));

        // WaveInfo (timestamp 0x1234, format 0, block 5, the first 4 bytes), then the Wave PDU.
        byte[] audio = new byte[400];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) (i * 7);
        }
        receive("rdpsnd", new Bytes().u8(2).u8(0).u16(12 + 396).u16(0x1234).u16(0).u8(5).zeros(3).raw(java.util.Arrays.copyOf(audio, 4)));
        receive("rdpsnd", new Bytes().zeros(4).raw(java.util.Arrays.copyOfRange(audio, 4, 400)));
        synchronized (played) {
            assertArrayEquals(audio, played.toByteArray());
        }
        // Wave Confirm once the block has played: its timestamp and block number.
        ByteBuffer confirm = sent("rdpsnd", false);
        assertEquals(5, confirm.get(0));
        assertEquals(4, confirm.getShort(2));
        assertTrue((confirm.getShort(4) & 0xffff) >= 0x1234);
        assertEquals(5, confirm.get(6));
    }
}
