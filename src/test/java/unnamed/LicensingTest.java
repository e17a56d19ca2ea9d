package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentValues;

import com.fenreto.rdplib.licensing.LicenseLayer;
import com.fenreto.rdplib.mcs.McsLayer;
import com.fenreto.rdplib.x224.X224Layer;

/**
 * Licensing (MS-RDPELE): a server License Request is answered with the licence kept in table
 * `licenses` for its scope, version, company and product (License Information, 0x12), or with a
 * New License Request (0x13) when none is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class LicensingTest {
    static byte[] bytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    static String hex(byte[] b) {
        StringBuilder text = new StringBuilder();
        for (byte x : b) {
            text.append(String.format("%02x", x & 0xff));
        }
        return text.toString();
    }

    /** The licensing message sent: its type, and the whole packet as hex. */
    static String[] sent(TpktLayer tpkt) {
        ByteBuffer packet = tpkt.sendQueue.poll();
        byte[] all = new byte[packet.remaining()];
        packet.get(all);
        int at = ((all[13] & 0x80) != 0 ? 15 : 14) + 4;
        return new String[] { String.format("%02x", all[at]), hex(all) };
    }

    @Test
    public void licenseRequestIsAnsweredWithTheKeptLicence() throws Exception {
        TpktLayer tpkt = new TpktLayer(null, null);
        X224Layer x224 = new X224Layer(tpkt, null, null, null, 0, "", "User", "Password", "ANDROID", null);
        x224.state = X224Layer.State.CONNECTED;
        McsLayer mcs = new McsLayer(x224, 0, false, 0);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(512);
        mcs.serverPublicKey = (RSAPublicKey) generator.generateKeyPair().getPublic();
        LicenseStore store = new LicenseStore(RuntimeEnvironment.getApplication());
        LicenseLayer licensing = new LicenseLayer(new RdpSecurity(mcs), store, new byte[16]);

        // LICENSE_REQUEST: server random, product info (version 0x20001, "Acme", "A02"), key
        // exchange list (RSA), no certificate (the MCS layer's key serves), scope "microsoft.com"
        String request = "01030000" + "11".repeat(32) + "01000200" + "0a000000" + "410063006d0065000000"
                + "08000000" + "4100300032000000" + "0d000400" + "01000000" + "03000000"
                + "01000000" + "0e000e00" + "6d6963726f736f66742e636f6d00";
        byte[] pdu = bytes(request);

        licensing.handlePacket(new ReceivingBuffer(pdu), 0, pdu.length);
        assertEquals("13", sent(tpkt)[0]);

        byte[] licence = bytes("30820102a0030201");
        ContentValues row = new ContentValues();
        row.put("scope", "microsoft.com");
        row.put("version", 0x20001);
        row.put("company_name", "Acme");
        row.put("product_id", "A02");
        row.put("license_info", licence);
        DatabaseHelper.DatabaseWrapper database = store.dbHelper.openDatabase();
        database.insert("licenses", row);
        database.close();

        licensing.handlePacket(new ReceivingBuffer(pdu), 0, pdu.length);
        String[] info = sent(tpkt);
        assertEquals("12", info[0]);
        // the licence in a BB_DATA_BLOB
        assertTrue(info[1].contains("0100" + "0800" + hex(licence)));
    }
}
