package unnamed;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CryptoVectorsTest {
    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void rc4MatchesPublishedVectors() {
        // Test vectors of the RC4 article: ("Key", "Plaintext") and ("Wiki", "pedia").
        Rc4Cipher cipher = new Rc4Cipher();
        cipher.writeBytes(ascii("Key"), 3);
        byte[] out = new byte[9];
        cipher.transferBytes(ascii("Plaintext"), 0, out, 0, 9);
        assertEquals("bbf316e8d940af0ad3", hex(out));

        cipher.writeBytes(ascii("Wiki"), 4);
        byte[] split = new byte[5];
        // The key stream runs on across calls.
        cipher.transferBytes(ascii("pedia"), 0, split, 0, 2);
        cipher.transferBytes(ascii("pedia"), 2, split, 2, 3);
        assertEquals("1021bf0420", hex(split));
    }

    @Test
    public void md4MatchesRfc1320() {
        Md4Digest md4 = new Md4Digest();
        assertEquals("31d6cfe0d16ae931b73c59d7e0c089c0", hex(md4.digest()));
        assertEquals("a448017aaf21d8525fc10ae87aa6729d", hex(md4.digest(ascii("abc"))));
        byte[] digits = ascii("12345678901234567890123456789012345678901234567890123456789012345678901234567890");
        // Fed in two parts that cross a block boundary.
        md4.update(digits, 0, 40);
        md4.update(digits, 40, 40);
        assertEquals("e33b4ddc9c38f2199c3e7b164fcc0536", hex(md4.digest()));
    }
}
