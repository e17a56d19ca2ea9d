package com.fenreto.rdplib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenreto.rdplib.bitmap.NativeLegacyBitmapDecoder;
import com.fenreto.rdplib.bitmap.NativeRdp6BitmapDecoder;
import com.fenreto.rdplib.compression.Mppc64BcDecoder;
import com.fenreto.rdplib.compression.NativeMppc64BcDecoder;
import com.fenreto.rdplib.compression.NativeRdp60BcDecoder;
import com.fenreto.rdplib.compression.NativeRdp61BcDecoder;
import com.fenreto.rdplib.gsm.GsmCodec;
import com.fenreto.rdplib.sound.NativeAdpcmDecoder;

import unnamed.BitmapDecoderDispatcher;
import unnamed.FrameCallback;
import unnamed.ImaAdpcmDecoder;
import unnamed.PlanarDecoder;
import unnamed.Rc4Cipher;
import unnamed.RleBitmapDecoder;

/**
 * The natives of rdpjni, run where the program runs them (under Robolectric, which also keeps the
 * library in one class loader), against published data or the first commit's Java twins.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCodecsTest {
    static byte[] bytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    @Test
    public void rc4MatchesPublishedVectorAndJavaTwin() {
        NativeRc4Algorithm rc4 = new NativeRc4Algorithm();
        rc4.writeBytes("Key".getBytes(StandardCharsets.US_ASCII), 3);
        byte[] out = new byte[9];
        rc4.transferBytes("Plaintext".getBytes(StandardCharsets.US_ASCII), 0, out, 0, 9);
        assertArrayEquals(bytes("bbf316e8d940af0ad3"), out);

        // In place, as RdpSecurity uses it, and the key stream runs on across calls.
        byte[] key = bytes("0123456789abcdeffedcba9876543210");
        byte[] data = new byte[300];
        byte[] expected = new byte[300];
        rc4.writeBytes(key, 16);
        rc4.transferBytes(data, 0, data, 0, 100);
        rc4.transferBytes(data, 100, data, 100, 200);
        Rc4Cipher twin = new Rc4Cipher();
        twin.writeBytes(key, 16);
        twin.transferBytes(new byte[300], 0, expected, 0, 300);
        assertArrayEquals(expected, data);
    }

    @Test
    public void interleavedRleBitmapDecodesBottomUp() throws Exception {
        // 24 bpp, 4 x 3: a colour run of red (bottom row), a colour image of four pixels, then a
        // background run that copies the row below (top row).
        byte[] rle = bytes("640000ff" + "84" + "010203" + "040506" + "070809" + "0a0b0c" + "04");
        int[] dst = new int[12];
        BitmapDecoderDispatcher.BitmapDecoder decoder = new NativeLegacyBitmapDecoder();
        decoder.decodeCompressed(rle, 0, 4, 3, 24, dst);
        int[] middle = { 0x030201, 0x060504, 0x090807, 0x0c0b0a };
        for (int x = 0; x < 4; x++) {
            assertEquals(middle[x], dst[x]);
            assertEquals(middle[x], dst[4 + x]);
            assertEquals(0xff0000, dst[8 + x]);
        }
        int[] twin = new int[12];
        new RleBitmapDecoder().decodeCompressed(rle, 0, 4, 3, 24, twin);
        assertArrayEquals(twin, dst);

        // Uncompressed 16 bpp (RGB565), also bottom-up: white, black, pure red, pure blue.
        int[] raw = new int[4];
        decoder.decodeUncompressed(bytes("ffff0000" + "00f81f00"), 0, 2, 2, 16, raw);
        assertArrayEquals(new int[] { 0xff0000, 0x0000ff, 0xffffff, 0 }, raw);
    }

    @Test
    public void planarBitmapDecodesWithAlphaFlag() {
        // RDP 6.0 planar, RLE planes stored bottom-up, no alpha plane: made by an RDP encoder from
        // a 4 x 4 image whose left half has blue 0x10 and right half 0x80, green 0x20 * row (top
        // row first) and red 0xff.
        byte[] planar = bytes("3013ff0404041360133f133f133f4010108080040404");
        int[] dst = new int[16];
        boolean[] alpha = { true };
        new NativeRdp6BitmapDecoder().decode2(true, planar, 0, 4, 4, alpha, dst);
        assertFalse(alpha[0]);
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                int expected = 0xff000000 | 0xff0000 | ((0x20 * y) << 8) | (x < 2 ? 0x10 : 0x80);
                assertEquals("pixel " + x + "," + y, expected, dst[y * 4 + x]);
            }
        }
    }

    @Test
    public void gsmFrameRoundTrip() {
        short[] pcm = new short[320];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        }
        GsmCodec encoder = new GsmCodec();
        byte[] block = new byte[65];
        encoder.encode(encoder.nativeHandle, 1, pcm, 0, block, 0);

        GsmCodec decoder = new GsmCodec();
        short[] decoded = new short[320];
        assertEquals(0, decoder.decode(decoder.nativeHandle, 1, block, 0, decoded, 0));
        // Lossy: the tone comes back close to its shape and level after the codec's start-up.
        double dot = 0, inEnergy = 0, outEnergy = 0;
        for (int i = 160; i < 320; i++) {
            dot += pcm[i] * (double) decoded[i];
            inEnergy += pcm[i] * (double) pcm[i];
            outEnergy += decoded[i] * (double) decoded[i];
        }
        assertTrue("correlation " + dot / Math.sqrt(inEnergy * outEnergy), dot / Math.sqrt(inEnergy * outEnergy) > 0.8);
        assertTrue(outEnergy > inEnergy / 4 && outEnergy < inEnergy * 4);
    }

    /** WAVEFORMATEX extra bytes of MS-ADPCM: 4 samples a block here, then the seven standard pairs. */
    private static final byte[] ADPCM_FORMAT = bytes("04000700" + "00010000" + "0002" + "00ff" + "00000000"
            + "c0004000" + "f0000000" + "cc0130ff" + "880118ff");

    private static short[] decode(FrameCallback decoder, byte[] data, int... splits) {
        short[] out = new short[4 * data.length];
        short[] part = new short[4 * data.length];
        int[] count = new int[1];
        int written = 0;
        int from = 0;
        for (int i = 0; i <= splits.length; i++) {
            int to = i < splits.length ? splits[i] : data.length;
            decoder.onFrame(data, from, to - from, part, count);
            System.arraycopy(part, 0, out, written, count[0]);
            written += count[0];
            from = to;
        }
        short[] result = new short[written];
        System.arraycopy(out, 0, result, 0, written);
        return result;
    }

    @Test
    public void msAdpcmMatchesJavaDecodersAcrossSplitInput() {
        // Mono: two blocks of 9 bytes (7 header bytes, 2 bytes of nibbles).
        byte[] mono = bytes("01" + "1000" + "6400" + "3200" + "7f19" + "04" + "2000" + "18fc" + "e8fb" + "8821");
        short[] expected = decode(new ImaAdpcmDecoder(9, ADPCM_FORMAT), mono);
        assertEquals(12, expected.length);
        assertArrayEquals(expected, decode(new NativeAdpcmDecoder(1, 9, ADPCM_FORMAT), mono, 3, 11));

        // Stereo: one block of 16 bytes (14 header bytes, 2 bytes of nibbles).
        byte[] stereo = bytes("0105" + "10002000" + "6400f6ff" + "3200c4ff" + "7f91");
        short[] expectedStereo = decode(new PlanarDecoder(16, ADPCM_FORMAT), stereo);
        assertEquals(8, expectedStereo.length);
        assertArrayEquals(expectedStereo, decode(new NativeAdpcmDecoder(2, 16, ADPCM_FORMAT), stereo, 5, 14));
    }

    private static final String TEXT = "abcabcabcabcabcabcabcabc the quick brown fox, the quick brown fox, the quick brown fox!";

    private static String text(byte[] buffer, int[] offset, int[] length) {
        return new String(buffer, offset[0], length[0], StandardCharsets.US_ASCII);
    }

    @Test
    public void bulkDecompressionOfEachLevel() throws Exception {
        // Packets made by an RDP bulk compressor from TEXT: MPPC 64K (flags 0x61), RDP 6.0 (0x22),
        // RDP 6.1 (0x23).
        byte[] mppc = bytes("61626361f873f1b0f9f640e8d0ca40e2ead2c6d640c4e4deeedc40ccdef059f579ff571108");
        int[] offset = new int[1];
        int[] length = new int[1];
        byte[] out = new NativeMppc64BcDecoder().decompress(mppc, 0, mppc.length, 1, true, offset, length);
        assertEquals(TEXT, text(out, offset, length));
        out = new Mppc64BcDecoder().decompress(mppc, 0, mppc.length, 1, true, offset, length);
        assertEquals(TEXT, text(out, offset, length));

        byte[] ncrush = bytes("7beeb5f79eff050e7c693afa807d9b8e38e6c0bd0f6edaebc8c38f3bac69bfc3670e611b3870e0c08103070e1c3870e0c081cfdeff17");
        out = new NativeRdp60BcDecoder().decompress(ncrush, 0, ncrush.length, false, offset, length);
        assertEquals(TEXT, text(out, offset, length));

        byte[] xcrush = bytes("126161626361f873f1b0f9f640e8d0ca40e2ead2c6d640c4e4deeedc40ccdef059f579ff571108");
        out = new NativeRdp61BcDecoder().decompress(xcrush, 0, xcrush.length, false, offset, length);
        assertEquals(TEXT, text(out, offset, length));
    }
}
