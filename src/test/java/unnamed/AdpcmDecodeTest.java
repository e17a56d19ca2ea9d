package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.Test;

/**
 * rdpsnd MS-ADPCM (format tag 2) on the Java path. The blocks and the WAVEFORMATEX extra bytes
 * (500 samples per block, the 7 standard coefficient pairs) were made by SoX; the expected
 * samples are SoX's own decoding of the same blocks.
 */
public class AdpcmDecodeTest {
    private static final String EXTRA = "f401070000010000000200ff00000000c0004000f0000000cc0130ff880118ff";

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static byte[] block(String name) throws Exception {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                AdpcmDecodeTest.class.getResourceAsStream("ms-adpcm-blocks.txt"), StandardCharsets.US_ASCII))) {
            for (String line; (line = in.readLine()) != null;) {
                if (line.startsWith(name + " ")) {
                    return hex(line.substring(name.length() + 1));
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static long crc(short[] samples, int count) {
        CRC32 crc = new CRC32();
        for (int i = 0; i < count; i++) {
            crc.update(samples[i] & 0xff);
            crc.update((samples[i] >> 8) & 0xff);
        }
        return crc.getValue();
    }

    @Test
    public void decodesMonoBlockLikeReference() throws Exception {
        FrameCallback decoder = new ImaAdpcmDecoder(256, hex(EXTRA));
        short[] out = new short[512];
        int[] count = new int[1];
        decoder.onFrame(block("mono"), 0, 256, out, count);

        assertEquals(500, count[0]);
        assertArrayEquals(new short[] { 0, 4060, 7407, 10276, 11809, 11780 }, Arrays.copyOf(out, 6));
        assertEquals(2055066241L, crc(out, 500));
    }

    @Test
    public void decodesStereoBlockLikeReference() throws Exception {
        FrameCallback decoder = new PlanarDecoder(512, hex(EXTRA));
        short[] out = new short[1024];
        int[] count = new int[1];
        decoder.onFrame(block("stereo"), 0, 512, out, count);

        assertEquals(1000, count[0]);
        assertArrayEquals(new short[] { 0, 4, 4064, -2100, 7414, -4087 }, Arrays.copyOf(out, 6));
        assertEquals(519115100L, crc(out, 1000));
    }

    @Test
    public void keepsStateAcrossChunks() throws Exception {
        // Wave data reaches the decoder in channel chunks that may split a block anywhere.
        byte[] block = block("mono");
        FrameCallback decoder = new ImaAdpcmDecoder(256, hex(EXTRA));
        short[] all = new short[512];
        short[] part = new short[512];
        int[] count = new int[1];
        int total = 0;
        for (int[] cut : new int[][] { { 0, 5 }, { 5, 100 }, { 105, 151 } }) {
            decoder.onFrame(block, cut[0], cut[1], part, count);
            System.arraycopy(part, 0, all, total, count[0]);
            total += count[0];
        }

        assertEquals(500, total);
        assertEquals(2055066241L, crc(all, 500));
    }
}
