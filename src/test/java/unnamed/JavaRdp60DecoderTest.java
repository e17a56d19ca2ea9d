package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * RDP 6.0 bulk decompression (MS-RDPEGDI 3.1.8.1) of two packets made by FreeRDP 2.11's NCRUSH
 * compressor (libfreerdp2, ncrush_compress, flags PACKET_COMPRESSED | type 2); the second one copies
 * from the first one's history.
 */
public class JavaRdp60DecoderTest {
    private static final String PLAIN1 = "The quick brown fox jumps over the lazy dog. The quick brown fox jumps over the lazy dog! abcabcabcabcabcabcabcabcabcabcabcabcabcabcabcabc xyz The lazy dog.";
    private static final String PLAIN2 = "The quick brown fox jumps over the lazy dog. The lazy dog sleeps.";
    private static final String PACKET1 = "db1db06fd311c71cb8f7c14d7b1d79f8718735ed77f8cca6838e3974c6514d871fbbef914d4773e7903d4f38be699fc3"
            + "f75fbb693b4640070e1c3870e0c08103070e1c38f0d9bb69cfbdf6fe2f70e0c08103070e1c3870e0c08103070e7c36cd"
            + "3cfe0451a408d7ff0500";
    private static final String PACKET2 = "4c3ae29803f73eb869af230f3feeb0a6fd0e9fd974d03187ce38aae970f15d2067c66e3aea907df79d71d4daff17";

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String decode(JavaRdp60Decoder decoder, String packet) {
        byte[] in = hex(packet);
        byte[] framed = new byte[in.length + 3];
        System.arraycopy(in, 0, framed, 3, in.length);
        int[] offset = new int[1];
        int[] length = new int[1];
        byte[] out = decoder.decompress(framed, 3, in.length, false, offset, length);
        return new String(out, offset[0], length[0], StandardCharsets.ISO_8859_1);
    }

    @Test
    public void decodesLiteralsCopiesAndHistoryAcrossPackets() {
        JavaRdp60Decoder decoder = new JavaRdp60Decoder();
        assertEquals(PLAIN1, decode(decoder, PACKET1));
        assertEquals(PLAIN2, decode(decoder, PACKET2));
    }

    @Test
    public void flushedHistoryRejectsCopiesIntoIt() {
        JavaRdp60Decoder decoder = new JavaRdp60Decoder();
        assertEquals(PLAIN1, decode(decoder, PACKET1));
        decoder.close();
        try {
            decode(decoder, PACKET2);
            fail("a copy from before the flushed history was accepted");
        } catch (IllegalStateException expected) {
            // the copy offset points before the start of the empty history
        }
    }
}
