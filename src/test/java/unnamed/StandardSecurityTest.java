package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.mcs.McsLayer;
import com.fenreto.rdplib.x224.X224Layer;

/**
 * Standard RDP security (MS-RDPBCGR 5.3) as the connection runs it after the MCS phase: the
 * client random goes out RSA-encrypted (5.3.4), the 128-bit session keys come from both randoms
 * (5.3.5.1), and the Client Info PDU that follows is RC4-encrypted and MAC-signed (5.3.6).
 */
@RunWith(RobolectricTestRunner.class)
public class StandardSecurityTest {
    static byte[] bytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    static byte[] reversed(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            r[i] = b[b.length - 1 - i];
        }
        return r;
    }

    static byte[] rc4(byte[] key, byte[] data) throws Exception {
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
        return rc4.doFinal(data);
    }

    /** Offset of the security header: after TPKT, X.224 and the MCS Send Data Request header. */
    static int securityHeader(byte[] pdu) {
        return (pdu[13] & 0x80) != 0 ? 15 : 14;
    }

    static byte[] next(TpktLayer tpkt) {
        ByteBuffer sent = tpkt.sendQueue.poll();
        byte[] pdu = new byte[sent.remaining()];
        sent.get(pdu);
        return pdu;
    }

    @Test
    public void sessionKeysEncryptAndSignTheClientInfoPdu() throws Exception {
        final byte[] clientRandom = new byte[32];
        byte[] serverRandom = new byte[32];
        for (int i = 0; i < 32; i++) {
            clientRandom[i] = (byte) (1 + i);
            serverRandom[i] = (byte) (0x41 + i);
        }
        TpktLayer tpkt = new TpktLayer(null, null);
        X224Layer x224 = new X224Layer(tpkt, null, null, null, 0, "Domain", "User", "Password", "ANDROID", null);
        x224.state = X224Layer.State.CONNECTED;
        McsLayer mcs = new McsLayer(x224, 0, true, 0);
        mcs.encryptionLevel = 2; // client compatible
        mcs.encryptionMethod = 2; // 128-bit
        mcs.ioChannelId = 1003;
        mcs.serverRandom = serverRandom;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(512);
        KeyPair serverKey = generator.generateKeyPair();
        mcs.serverPublicKey = (RSAPublicKey) serverKey.getPublic();
        RdpSecurity security = new RdpSecurity(mcs);
        Field random = RdpSecurity.class.getField("random");
        random.setAccessible(true);
        random.set(security, new SecureRandom() {
            @Override
            public void nextBytes(byte[] b) {
                System.arraycopy(clientRandom, 0, b, 0, 32);
            }
        });
        RdpLayer rdp = new RdpLayer(null, security, null, null, 0x409, null, null, false, false, false, false, false,
                false, false, false, null, null, null);
        rdp.domain = "Domain";
        rdp.username = "User";
        rdp.password = "Password";
        security.rdpLayer = rdp;

        security.performSecurityExchange();

        // Security Exchange PDU: SEC_EXCHANGE_PKT, length, the random encrypted little-endian
        byte[] exchange = next(tpkt);
        ByteBuffer packet = ByteBuffer.wrap(exchange).order(ByteOrder.LITTLE_ENDIAN);
        int at = securityHeader(exchange);
        assertEquals(1, packet.getShort(at) & 1);
        assertEquals(64 + 8, packet.getInt(at + 4));
        Cipher rsa = Cipher.getInstance("RSA/ECB/NoPadding");
        rsa.init(Cipher.DECRYPT_MODE, serverKey.getPrivate());
        byte[] decrypted = reversed(rsa.doFinal(reversed(Arrays.copyOfRange(exchange, at + 8, at + 8 + 64))));
        assertArrayEquals(clientRandom, Arrays.copyOf(decrypted, 32));

        // 5.3.5.1 with these randoms: MACKey128, InitialClientEncryptKey128, InitialClientDecryptKey128
        byte[] macKey = bytes("88f46e8f8d4e1eccd1b1ab4033d9c062");
        byte[] encryptKey = bytes("528aa534fed9bc38a202e97b37339687");
        byte[] decryptKey = bytes("67cff3d6ee4d8fd546e9ef41c00cd124");
        assertArrayEquals(macKey, security.macKey);

        // Client Info PDU: SEC_INFO_PKT | SEC_ENCRYPT, the MAC signature, then the encrypted data
        byte[] info = next(tpkt);
        at = securityHeader(info);
        assertEquals(0x48, info[at]);
        byte[] signature = Arrays.copyOfRange(info, at + 4, at + 12);
        byte[] plain = rc4(encryptKey, Arrays.copyOfRange(info, at + 12, info.length));
        // 5.3.6.1 MACSignature = First64Bits(MD5(MACKey + pad2 + SHA(MACKey + pad1 + length + data)))
        MessageDigest sha = MessageDigest.getInstance("SHA1");
        sha.update(macKey);
        sha.update(bytes("36".repeat(40)));
        sha.update(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(plain.length).array());
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(macKey);
        md5.update(bytes("5c".repeat(48)));
        md5.update(sha.digest(plain));
        assertArrayEquals(Arrays.copyOf(md5.digest(), 8), signature);

        // TS_INFO_PACKET: code page, flags with INFO_AUTOLOGON and INFO_UNICODE, the lengths of
        // domain, user and password without their terminators, then the strings
        ByteBuffer fields = ByteBuffer.wrap(plain).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0x409, fields.getInt(0));
        assertEquals(0x18, fields.getInt(4) & 0x18);
        assertEquals(12, fields.getShort(8));
        assertEquals(8, fields.getShort(10));
        assertEquals(16, fields.getShort(12));
        assertEquals("Domain\0User\0Password\0",
                new String(plain, 18, 12 + 2 + 8 + 2 + 16 + 2, StandardCharsets.UTF_16LE));

        // The inbound direction decrypts with the other key
        byte[] fromServer = rc4(decryptKey, "server data".getBytes(StandardCharsets.US_ASCII));
        security.decrypt(fromServer, 0, fromServer.length);
        assertEquals("server data", new String(fromServer, StandardCharsets.US_ASCII));
    }
}
