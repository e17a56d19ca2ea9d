package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.Deflater;

import org.junit.Test;

public class VncDecodingTest {
    /** Receive buffer fed from bytes, in small pieces so the buffer is compacted and regrown. */
    private static final class BytesReader extends ByteStreamReader {
        private final byte[] source;
        private int next;

        BytesReader(byte[] source) {
            super(16);
            this.source = source;
        }

        @Override
        protected void fill(int count) throws IOException {
            do {
                if (next == source.length) {
                    throw new IOException("end of data");
                }
                int n = Math.min(Math.min(buffer.remaining(), 5), source.length - next);
                buffer.put(source, next, n);
                next += n;
            } while (buffer.position() < count);
        }
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    /** RFB 5-6-5 little-endian true colour, with the fields ServerInit handling derives from it. */
    private static PixelFormat rgb565() {
        PixelFormat pf = new PixelFormat();
        pf.trueColor = true;
        pf.bitsPerPixel = pf.packedBitsPerPixel = 16;
        pf.bytesPerPixel = pf.packedBytesPerPixel = 2;
        pf.redShift = 11; pf.greenShift = 5; pf.blueShift = 0;
        pf.redBits = 5; pf.greenBits = 6; pf.blueBits = 5;
        pf.redMask = 0xF800; pf.greenMask = 0x07E0; pf.blueMask = 0x001F;
        pf.redAdjust = -8; pf.greenAdjust = -5; pf.blueAdjust = -3;
        return pf;
    }

    /** RFB 32 bpp, depth 24, little-endian, red at shift 16; ZRLE sends it as 3-byte CPIXELs. */
    private static PixelFormat rgb888() {
        PixelFormat pf = new PixelFormat();
        pf.trueColor = true;
        pf.bitsPerPixel = 32;
        pf.depth = 24;
        pf.bytesPerPixel = 4;
        pf.packedBitsPerPixel = 24;
        pf.packedBytesPerPixel = 3;
        pf.redShift = 16; pf.greenShift = 8; pf.blueShift = 0;
        pf.redBits = pf.greenBits = pf.blueBits = 8;
        pf.redMask = 0xFF0000; pf.greenMask = 0x00FF00; pf.blueMask = 0x0000FF;
        return pf;
    }

    @Test
    public void trueColourPixelsBecomeRgb() {
        PixelFormat pf = rgb565();
        byte[] data = bytes(0x00, 0xF8, 0xE0, 0x07, 0x1F, 0x00, 0x10, 0x84);
        int[] offset = {0};
        // Short colours are widened by repeating their top bits, so full intensity stays 0xFF.
        assertEquals(0xFF0000, pf.decodeLookup(data, offset, false, false));
        assertEquals(0x00FF00, pf.decodeLookup(data, offset, false, false));
        assertEquals(0x0000FF, pf.decodeLookup(data, offset, false, false));
        assertEquals(0x848284, pf.decodeLookup(data, offset, false, false));
        assertEquals(8, offset[0]);

        pf = rgb888();
        data = bytes(0x33, 0x22, 0x11, 0x00, 0x66, 0x55, 0x44);
        offset[0] = 0;
        assertEquals(0x112233, pf.decodeLookup(data, offset, false, false));
        assertEquals(4, offset[0]);
        // A packed (CPIXEL) read takes the three low bytes only.
        assertEquals(0x445566, pf.decodeLookup(data, offset, true, false));
        assertEquals(7, offset[0]);
    }

    @Test
    public void colourMapEntriesSetThePaletteForEightBitPixels() throws Exception {
        PixelFormat pf = new PixelFormat();
        pf.bitsPerPixel = 8;
        pf.bytesPerPixel = 1;
        // SetColourMapEntries after its type byte: padding, first colour 2, two colours of 16-bit RGB.
        BytesReader reader = new BytesReader(bytes(0, 0, 2, 0, 2,
                0xFF, 0xFF, 0x00, 0x00, 0x80, 0x00,
                0x12, 0x00, 0x34, 0x00, 0x56, 0x00));
        pf.readPalette(reader);
        int[] offset = {0};
        byte[] pixels = bytes(3, 2, 0);
        assertEquals(0x123456, pf.decodeLookup(pixels, offset, false, false));
        assertEquals(0xFF0080, pf.decodeLookup(pixels, offset, false, false));
        assertEquals(0, pf.decodeLookup(pixels, offset, false, false));
    }

    @Test
    public void cursorShapeKeepsPixelsWhereTheMaskIsSet() throws Exception {
        // Cursor pseudo-encoding, 2x2 at 16 bpp: four pixels, then one mask byte per row.
        BytesReader reader = new BytesReader(bytes(
                0x00, 0xF8, 0xE0, 0x07,
                0x1F, 0x00, 0xFF, 0xFF,
                0x80, 0x40, 0x7E));
        BitmapPlaneDecoder cursor = new BitmapPlaneDecoder();
        cursor.decode(reader, rgb565(), 1, 0, 2, 2);
        assertEquals(1, cursor.width);
        assertEquals(0, cursor.height);
        assertEquals(2, cursor.blockWidth);
        assertEquals(2, cursor.blockHeight);
        assertTrue(cursor.dirtyFlags[0]);
        assertFalse(cursor.dirtyFlags[1]);
        assertFalse(cursor.dirtyFlags[2]);
        assertTrue(cursor.dirtyFlags[3]);
        assertEquals(0xFF0000, cursor.coefficients[0]);
        assertEquals(0xFFFFFF, cursor.coefficients[3]);
        // The rectangle's bytes are used up exactly.
        assertEquals(0x7E, reader.readByte());
    }

    @Test
    public void zlibStreamRunsOnAcrossRectangles() throws Exception {
        byte[] first = new byte[300];
        byte[] second = new byte[700];
        for (int i = 0; i < first.length; i++) {
            first[i] = (byte) (i * 7);
        }
        for (int i = 0; i < second.length; i++) {
            second[i] = (byte) (i % 13);
        }
        // One deflate stream, flushed after each rectangle, as a server sends ZRLE or zlib data.
        Deflater deflater = new Deflater();
        byte[] out = new byte[4096];
        deflater.setInput(first);
        int firstLength = deflater.deflate(out, 0, out.length, Deflater.SYNC_FLUSH);
        deflater.setInput(second);
        int secondLength = deflater.deflate(out, firstLength, out.length - firstLength, Deflater.SYNC_FLUSH);
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        wire.write(out, 0, firstLength + secondLength);
        wire.write(0x7E);

        BytesReader reader = new BytesReader(wire.toByteArray());
        InflatingStream stream = new InflatingStream(reader);
        stream.remainingInput = firstLength;
        int offset = stream.consume(first.length);
        assertArrayEquals(first, Arrays.copyOfRange(stream.getArray(), offset, offset + first.length));
        stream.remainingInput = secondLength;
        offset = stream.consume(second.length);
        assertArrayEquals(second, Arrays.copyOfRange(stream.getArray(), offset, offset + second.length));
        assertEquals(0x7E, reader.readByte());
    }
}
