package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.zip.CRC32;

import org.junit.Test;

/**
 * rdpsnd MS-ADPCM (format tag 2) on the Java path: one 256-byte mono block of a 440 Hz tone and
 * the WAVEFORMATEX extra bytes (500 samples per block, 7 standard coefficient pairs), both made by
 * SoX ("sox tone.wav -e ms-adpcm"); the expected samples are SoX's own decoding of that block.
 */
public class AdpcmDecodeTest {
    private static final String EXTRA = "f401070000010000000200ff00000000c0004000f0000000cc0130ff880118ff";
    private static final String BLOCK = "051000dc0f0000779bdbede0f243622211debdceee0235352121dfbdddcf0134443311edcbdceff214523311febdcddef043534230ffbebeefe1143442210ecdbecff0134433310fcbdcedf0136242220fdcbeddf0043533312edcadedef2162423110ddadddef1245343110eccdcdd0015344213e0cdbdedf0144352301eebddcd0e3246223100cebeddff1345333200dbcdceef124443321febdcceef0334622210edbdddc0f243533211ecccddde0244443211fdaecedf0124524120fedbdddef1354343110dcbeceff024344222efdadddd0f34533422fedbdbeef1034442220eebceddf00443523010cddaeef0024352311fddbcdeef1253433210dcbce";

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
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
    public void decodesBlockLikeReference() {
        FrameCallback decoder = new ImaAdpcmDecoder(256, hex(EXTRA));
        short[] out = new short[512];
        int[] count = new int[1];
        decoder.onFrame(hex(BLOCK), 0, 256, out, count);

        assertEquals(500, count[0]);
        assertArrayEquals(new short[] { 0, 4060, 7407, 10276, 11809, 11780 }, java.util.Arrays.copyOf(out, 6));
        assertEquals(2055066241L, crc(out, 500));
    }

    @Test
    public void keepsStateAcrossChunks() {
        // Wave data reaches the decoder in channel chunks that may split a block anywhere.
        byte[] block = hex(BLOCK);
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
