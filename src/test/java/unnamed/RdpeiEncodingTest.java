package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The variable-length integers of the touch event PDU (MS-RDPEI 2.2.2: TWO_BYTE_UNSIGNED,
 * TWO_BYTE_SIGNED, FOUR_BYTE_UNSIGNED, FOUR_BYTE_SIGNED, EIGHT_BYTE_UNSIGNED): the length bits
 * and sign in the first byte, the value most significant byte first.
 */
public class RdpeiEncodingTest {

    private static byte[] tail(GrowableByteBuffer buffer, int length) {
        byte[] array = buffer.buffer.array();
        return java.util.Arrays.copyOfRange(array, array.length - length, array.length);
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void encodesEachIntegerType() {
        GrowableByteBuffer buffer = new GrowableByteBuffer(16);
        assertArrayEquals(bytes(0x80, 0xFD, 0xE8), tail(buffer, new UnsignedIntEncoder(65000).encode(buffer, 0)));

        buffer = new GrowableByteBuffer(16);
        assertArrayEquals(bytes(0x40, 0x64), tail(buffer, new UnsignedIntEncoder(100).encode(buffer, 0)));

        buffer = new GrowableByteBuffer(16);
        assertArrayEquals(bytes(0x61, 0x2C), tail(buffer, new VarIntEncoder(-300).encode(buffer, 0)));

        buffer = new GrowableByteBuffer(16);
        assertArrayEquals(bytes(0x1F), tail(buffer, new VarIntEncoder(31).encode(buffer, 0)));

        buffer = new GrowableByteBuffer(16);
        assertArrayEquals(bytes(0x23, 0xE8), tail(buffer, new VarLongEncoder(1000).encode(buffer, 0)));

        buffer = new GrowableByteBuffer(16);
        assertArrayEquals(bytes(0x81, 0x2C), tail(buffer, new CompactUnsignedInt(300).writeTo(buffer, 0)));
    }

    @Test
    public void valuesFollowOneAnother() {
        // A contact is written back to front: later fields first, each returning the new offset.
        GrowableByteBuffer buffer = new GrowableByteBuffer(16);
        int length = new VarIntEncoder(200).encode(buffer, 0);
        length = new CompactUnsignedInt(4).writeTo(buffer, length);
        assertArrayEquals(bytes(0x04, 0x40, 0xC8), tail(buffer, length));
    }

    @Test(expected = RuntimeException.class)
    public void rejectsOutOfRangeValue() {
        new CompactUnsignedInt(0x8000).writeTo(new GrowableByteBuffer(16), 0);
    }
}
