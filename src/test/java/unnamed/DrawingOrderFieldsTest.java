package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Field decoding of drawing orders (MS-RDPEGDI 2.2.2.2.1): the order field readers keep the values
 * of absent fields and apply delta coordinates; cache glyph entries carry their 1 bpp bitmap.
 */
public class DrawingOrderFieldsTest {

    private static ReceivingBuffer bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return new ReceivingBuffer(b);
    }

    @Test
    public void opaqueRectFieldsKeepAbsentValuesAndApplyDeltas() {
        OptionalFieldsReader rect = new OptionalFieldsReader();
        // all seven fields: left 10, top 20, width 300, height 40, red 1, green 2, blue 3
        ReceivingBuffer first = bytes(10, 0, 20, 0, 0x2c, 0x01, 40, 0, 1, 2, 3);
        assertEquals(11, rect.read(first, 0, false, 0x7f));
        assertEquals(300, rect.third.value);
        assertEquals(3, rect.byte3);
        // TS_DELTA_COORDINATES: left +5, height -1 as signed bytes; the other fields stay
        ReceivingBuffer second = bytes(5, 0xff);
        assertEquals(2, rect.read(second, 0, true, 0x09));
        assertEquals(15, rect.first.value);
        assertEquals(20, rect.second.value);
        assertEquals(39, rect.fourth.value);
        assertEquals(1, rect.byte1);
    }

    @Test
    public void boundsFlagByteSelectsAbsoluteOrDeltaEdges() {
        OrderFieldReader bounds = new OrderFieldReader();
        // 0x0f: all four edges absolute, as little-endian signed shorts
        assertEquals(9, bounds.readFields(bytes(0x0f, 1, 0, 2, 0, 0xff, 0x00, 0xfe, 0xff), 0));
        assertEquals(255, bounds.fieldThree.value);
        assertEquals(-2, bounds.fieldFour.value);
        // 0x10: left as a delta byte, the rest unchanged
        assertEquals(2, bounds.readFields(bytes(0x10, 3), 0));
        assertEquals(4, bounds.fieldOne.value);
        assertEquals(2, bounds.fieldTwo.value);
    }

    @Test
    public void cacheGlyphEntryReadsBitmapPaddedToFourBytes() {
        // cacheIndex 7, x -1, y -9, cx 9, cy 2, then two rows of two bytes (4 bytes, no padding)
        ReceivingBuffer entry = bytes(7, 0, 0xff, 0xff, 0xf7, 0xff, 9, 0, 2, 0,
                0x80, 0x80, 0x01, 0x00, 0xaa);
        PointerInfo glyph = new PointerInfo();
        assertEquals(14, glyph.readFrom(entry, 0));
        assertEquals(7, glyph.getIndex());
        assertEquals(-1, glyph.getOffsetX());
        assertEquals(-9, glyph.getOffsetY());
        assertEquals(9, glyph.getWidth());
        assertEquals(2, glyph.getHeight());
        assertTrue(glyph.bits.get(0));
        assertTrue(glyph.bits.get(8));
        assertFalse(glyph.bits.get(1));
        assertTrue(glyph.bits.get(9 + 7));
        // cx 3, cy 1: one bitmap byte, padded to four
        PointerInfo small = new PointerInfo();
        assertEquals(14, small.readFrom(bytes(0, 0, 0, 0, 0, 0, 3, 0, 1, 0, 0xe0, 0, 0, 0), 0));
        assertEquals(3, small.bits.cardinality());
    }
}
