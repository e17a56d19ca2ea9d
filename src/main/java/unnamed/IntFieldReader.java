/*
 * Reads an unsigned 1- or 2-byte field at an offset in a ReceivingBuffer into value and returns
 * the offset just past the field.
 */
package unnamed;

import java.nio.ByteOrder;

public final class IntFieldReader {

    /**
     * Holds the last value read, zero-extended: byte 0xFF gives 255, not -1.
     */
    public int value = 0;
    private int width = 0;

    public IntFieldReader(int width) {
        this.width = width;
    }

    public final int readValue(ReceivingBuffer buffer, int offset) {
        int current = offset;
        switch (width) {
        case 1:
            value = (int)buffer.buffer.get(current);
            value = value & 0xFF;
            current += 1;
            break;

        case 2:
            // Sets the shared buffer to little-endian, and that order stays in effect for later
            // reads of the same buffer.
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            value = (int)buffer.buffer.getShort(current);
            value = value & 0xFFFF;
            current += 2;
            break;

        default:
            // Any width other than 1 or 2 fails here, at read time rather than at construction.
            throw new RuntimeException();
        }
        return current;
    }
}
