/*
 * Holds one drawing-order coordinate, updated either by adding a signed one-byte delta or by
 * reading an absolute signed 16-bit little-endian value; readValue returns the offset past the
 * bytes used.
 */
package unnamed;

import java.nio.ByteOrder;

public final class CoordField {
    public int value = 0;

    public final int readValue(ReceivingBuffer strm, int offset, boolean isDelta) {
        if(isDelta) {
            // delta is a signed byte
            value += (byte) (0xff & strm.buffer.get(offset));
            offset += 1;
        }
        else {
            strm.buffer.order(ByteOrder.LITTLE_ENDIAN) ;
            value = (short) (0xffff & strm.buffer.getShort(offset));
            offset += 2;
        }
        return offset;
    }

    @Override
    public final String toString() {
        return "CoordField [mValue=" + value + "]";
    }
}
