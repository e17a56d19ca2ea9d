package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * NTLMv2 as CredSSP runs it, against MS-NLMP 4.2.4: User "User", domain "Domain", password
 * "Password", workstation "COMPUTER", client challenge aa.., random session key 55... The time
 * stamp is the clock's (the vector's is zero), so the response is checked through the published
 * NTOWFv2 over the blob the message carries.
 */
@RunWith(RobolectricTestRunner.class)
public class NtlmV2VectorsTest {
    static byte[] bytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    static byte[] hmacMd5(byte[] key, byte[]... parts) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key, "HmacMD5"));
        for (byte[] part : parts) {
            mac.update(part);
        }
        return mac.doFinal();
    }

    static final String SERVER = "530065007200760065007200"; // "Server" in UTF-16LE
    static final String AV_PAIRS = "02000c00" + "44006f006d00610069006e00" + "01000c00" + SERVER + "00000000";
    // 4.2.4.3 CHALLENGE_MESSAGE
    static final byte[] CHALLENGE = bytes("4e544c4d53535000" + "02000000" + "0c000c0038000000" + "33828ae2"
            + "0123456789abcdef" + "0000000000000000" + "2400240044000000" + "060070170000000f"
            + SERVER + AV_PAIRS);

    @Test
    public void authenticateMessageAndSealMatchMsNlmp424() throws Exception {
        NtlmV2Context ntlm = new NtlmV2Context();
        Field random = NtlmV2Context.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(ntlm, new SecureRandom() {
            @Override
            public void nextBytes(byte[] b) {
                // 8 bytes: the client challenge; 16: the random session key
                Arrays.fill(b, (byte) (b.length == 8 ? 0xaa : 0x55));
            }
        });
        ntlm.createNegotiateMessage(0x60080030, null, null);
        // In the order CredSspClient hands on the X.224 strings: domain, user, password.
        byte[] message = ntlm.processChallenge(CHALLENGE, "Domain", "User", "Password", "COMPUTER");

        BinaryStringRecord authenticate = (BinaryStringRecord) NtlmMessage.parse(ByteBuffer.wrap(message));
        assertEquals("Domain", authenticate.name);
        assertEquals("User", authenticate.description);
        assertEquals("COMPUTER", authenticate.comment);

        // 4.2.4.1.3 temp: the blob with the time stamp (bytes 8-15) as the vector's zero
        byte[] blob = authenticate.entries.body;
        byte[] temp = blob.clone();
        Arrays.fill(temp, 8, 16, (byte) 0);
        assertArrayEquals(bytes("0101000000000000" + "0000000000000000" + "aaaaaaaaaaaaaaaa" + "00000000"
                + AV_PAIRS + "00000000"), temp);

        // 4.2.4.1.1 NTOWFv2, and the NTProofStr and session base key of 3.3.2 over this blob
        byte[] ntowfv2 = bytes("0c868a403bfd7a93a3001ef22ef02e3f");
        byte[] proof = hmacMd5(ntowfv2, bytes("0123456789abcdef"), blob);
        assertArrayEquals(proof, authenticate.entries.prefix);
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hmacMd5(ntowfv2, proof), "ARCFOUR"));
        assertArrayEquals(bytes("55555555555555555555555555555555"), rc4.doFinal(authenticate.tailBytes));

        // 4.2.4.4: "Plaintext" sealed, then signed, as CredSspClient does with the public key
        byte[] plain = "Plaintext".getBytes(StandardCharsets.UTF_16LE);
        byte[] sealed = new byte[16 + plain.length];
        ntlm.seal(plain, sealed, plain.length);
        assertArrayEquals(bytes("010000007fb38ec5c55d497600000000"), ntlm.sign(plain, 0, plain.length));
        assertArrayEquals(bytes("54e50165bf1936dc996020c1811b0f06fb5f"), Arrays.copyOfRange(sealed, 16, sealed.length));
    }
}
