package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUIModeManager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.mcs.McsLayer;
import com.fenreto.rdplib.x224.X224Layer;

/**
 * The RDP layer over a connection without encryption: a Demand Active hand-built from
 * MS-RDPBCGR 2.2.1.13.1 is answered with the Confirm Active and the finalization PDUs, and a
 * fast-path bitmap update with an interleaved RLE bitmap reaches the renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class RdpLayerTest {
    static byte[] bytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    final TpktLayer tpkt = new TpktLayer(null, null);
    McsLayer mcs;

    RdpLayer rdpLayer(BitmapDecoderDispatcher decoder) throws Exception {
        X224Layer x224 = new X224Layer(tpkt, null, null, null, 0, "", "User", "Password", "ANDROID", null);
        x224.state = X224Layer.State.CONNECTED;
        mcs = new McsLayer(x224, 0, false, 0);
        mcs.ioChannelId = 1003;
        mcs.userChannelId = 1007;
        mcs.bufferSize = 16; // colour depth
        mcs.pendingLength = 800; // desktop width
        mcs.securityFlags = 600; // desktop height
        RdpSecurity security = new RdpSecurity(mcs);
        RdpLayer rdp = new RdpLayer(null, security, null, null, 0x409, null, null, false, false, false, false, false,
                false, false, false, decoder, null, null);
        security.rdpLayer = rdp;
        return rdp;
    }

    /** The share control PDU of each sent packet: after TPKT, X.224 and the MCS header. */
    List<ByteBuffer> sent() {
        List<ByteBuffer> pdus = new ArrayList<>();
        for (ByteBuffer packet; (packet = tpkt.sendQueue.poll()) != null;) {
            byte[] all = new byte[packet.remaining()];
            packet.get(all);
            int at = (all[13] & 0x80) != 0 ? 15 : 14;
            pdus.add(ByteBuffer.wrap(all, at, all.length - at).slice().order(ByteOrder.LITTLE_ENDIAN));
        }
        return pdus;
    }

    @Test
    public void demandActiveIsAnsweredWithConfirmActiveAndFinalization() throws Exception {
        RdpLayer rdp = rdpLayer(null);
        String general = "01001800" + "01000300" + "00020000" + "0000" + "1d04" + "0000" + "0000" + "0000" + "0101";
        String bitmap = "02001c00" + "1800" + "010001000100" + "0004" + "0003" + "0000" + "0100" + "0100"
                + "00" + "00" + "0100" + "0000";
        String input = "0d005800" + "2100" + "0000" + "00000000" + "00000000" + "00000000" + "00000000"
                + "00".repeat(64);
        String capabilities = general + bitmap + input;
        String body = "ea030100" + "0400" + String.format("%02x00", capabilities.length() / 2 + 4) + "52445000"
                + "0300" + "0000" + capabilities + "00000000";
        byte[] demandActive = bytes(String.format("%02x%02x", (6 + body.length() / 2) & 0xff, (6 + body.length() / 2) >> 8)
                + "1100" + "ea03" + body);

        rdp.onDataReceived(new ReceivingBuffer(demandActive), 0, demandActive.length, 1003);

        assertEquals(1024, rdp.desktopWidth);
        assertEquals(768, rdp.desktopHeight);
        assertTrue(rdp.fastPathInputEnabled);
        List<ByteBuffer> pdus = sent();
        assertEquals(5, pdus.size());
        // TS_CONFIRM_ACTIVE_PDU (2.2.1.13.2.1)
        ByteBuffer confirm = pdus.get(0);
        assertEquals(confirm.limit(), confirm.getShort(0));
        assertEquals(0x13, confirm.getShort(2));
        assertEquals(1007, confirm.getShort(4));
        assertEquals(0x103ea, confirm.getInt(6));
        assertEquals(0x3ea, confirm.getShort(10));
        assertEquals(6, confirm.getShort(12));
        int combinedLength = confirm.getShort(14);
        assertEquals("MSTSC", new String(confirm.array(), confirm.arrayOffset() + 16, 5, "US-ASCII"));
        int count = confirm.getShort(22);
        int pos = 26;
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int type = confirm.getShort(pos);
            types.add(type);
            if (type == 2) {
                // the client's bitmap set: its own colour depth and desktop size
                assertEquals(16, confirm.getShort(pos + 4));
                assertEquals(800, confirm.getShort(pos + 12));
                assertEquals(600, confirm.getShort(pos + 14));
            } else if (type == 13) {
                assertEquals(0x409, confirm.getInt(pos + 8));
            }
            pos += confirm.getShort(pos + 2);
        }
        assertEquals(combinedLength, pos - 22);
        assertEquals(confirm.limit(), pos);
        for (int type : new int[] { 1, 2, 3, 8, 12, 13, 16, 20 }) {
            assertTrue("capability set " + type, types.contains(type));
        }
        // Synchronize, Control (cooperate), Control (request control), Font List
        int[][] expected = { { 0x1f, 1 }, { 0x14, 4 }, { 0x14, 1 }, { 0x27, 0 } };
        for (int i = 0; i < 4; i++) {
            ByteBuffer data = pdus.get(i + 1);
            assertEquals(0x17, data.getShort(2));
            assertEquals(0x103ea, data.getInt(6));
            assertEquals(expected[i][0], data.get(14));
            assertEquals(expected[i][1], data.getShort(18));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fastPathBitmapUpdateReachesTheRenderer() throws Exception {
        // Drawn into a real bitmap (native graphics): its sandbox must not load rdpjni a second time,
        // so it runs as a TV device does, with the Java RC4 and RLE decoder.
        ShadowUIModeManager uiMode = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE));
        uiMode.setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        RdpLayer rdp = rdpLayer(new BitmapDecoderDispatcher(new RleBitmapDecoder(), null));
        BitmapSurfaceRenderer renderer = new BitmapSurfaceRenderer(null);
        renderer.viewport.right = 8;
        renderer.viewport.bottom = 4;
        renderer.onStop();
        rdp.renderer = renderer;
        ChannelLayer channelLayer = new ChannelLayer(new RdpSecurity(mcs), null, tpkt);
        channelLayer.rdpLayerRef = new WeakReference<>(rdp);

        // 4 x 2 at 24 bpp, bottom-up: a colour image (blue, green, white, black), then a colour
        // run of red for the top row (2.2.9.1.1.3.1.2.4)
        String rle = "84" + "ff0000" + "00ff00" + "ffffff" + "000000" + "64" + "0000ff";
        // TS_BITMAP_DATA at (2,1)-(5,2), BITMAP_COMPRESSION | NO_BITMAP_COMPRESSION_HDR
        String rectangle = "0200" + "0100" + "0500" + "0200" + "0400" + "0200" + "1800" + "0104"
                + String.format("%02x00", rle.length() / 2) + rle;
        String update = "0100" + "0100" + rectangle;
        byte[] pdu = bytes("01" + String.format("%02x00", update.length() / 2) + update);

        channelLayer.onFastPathUpdate(new ReceivingBuffer(pdu), 0, pdu.length, false);

        Field field = BitmapSurfaceRenderer.class.getDeclaredField("bitmap");
        field.setAccessible(true);
        Bitmap screen = (Bitmap) field.get(renderer);
        int[] pixels = new int[8 * 4];
        screen.getPixels(pixels, 0, 8, 0, 0, 8, 4);
        int red = 0xffff0000, blue = 0xff0000ff, green = 0xff00ff00, white = 0xffffffff, black = 0xff000000;
        assertArrayEquals(new int[] {
                black, black, black, black, black, black, black, black,
                black, black, red, red, red, red, black, black,
                black, black, blue, green, white, black, black, black,
                black, black, black, black, black, black, black, black }, pixels);
    }
}
