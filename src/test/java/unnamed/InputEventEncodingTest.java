package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Wire form of input events (MS-RDPBCGR 2.2.8.1.2.2 fast-path, 2.2.8.1.1.3.1.1 slow-path); the
 * buffer is filled from its end, so the event is the last bytes of the backing array.
 */
public class InputEventEncodingTest {

    private static byte[] tail(GrowableByteBuffer buffer, int length) {
        byte[] all = buffer.buffer.array();
        return Arrays.copyOfRange(all, all.length - length, all.length);
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void fastPathEventsCarryCodeAndFlagsInTheirHeaderByte() {
        GrowableByteBuffer buffer = new GrowableByteBuffer(16);
        FastPathMouseEvent mouse = new FastPathMouseEvent();
        mouse.x = 0x123;
        mouse.y = 0x45;
        mouse.flags = 0x9000; // button 1 down
        int length = mouse.encode(buffer, 0);
        assertArrayEquals(bytes(0x20, 0x00, 0x90, 0x23, 0x01, 0x45, 0x00), tail(buffer, length));

        buffer = new GrowableByteBuffer(16);
        FastPathKeyboardEvent key = new FastPathKeyboardEvent();
        key.keyCode = 0x1d;
        key.flags = 3; // release, extended
        length = key.encode(buffer, 0);
        assertArrayEquals(bytes(0x03, 0x1d), tail(buffer, length));

        buffer = new GrowableByteBuffer(16);
        FastPathValueEvent unicode = new FastPathValueEvent();
        unicode.value = 0x20ac;
        length = unicode.encode(buffer, 0);
        assertArrayEquals(bytes(0x80, 0xac, 0x20), tail(buffer, length));
    }

    @Test
    public void slowPathEventsStartWithTimeAndMessageType() {
        GrowableByteBuffer buffer = new GrowableByteBuffer(16);
        int length = new PointerEvent(10, 20, 0x0800).encode(buffer, 0);
        assertArrayEquals(bytes(0, 0, 0, 0, 0x01, 0x80, 0x00, 0x08, 10, 0, 20, 0), tail(buffer, length));

        buffer = new GrowableByteBuffer(16);
        length = new KeyboardEvent(0x1e, 0x8000).encode(buffer, 0);
        assertArrayEquals(bytes(0, 0, 0, 0, 0x04, 0x00, 0x00, 0x80, 0x1e, 0, 0, 0), tail(buffer, length));
    }
}
