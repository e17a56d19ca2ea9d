/*
 * Reads a five-byte little-endian header, a 16-bit length stored with 13 added, a 16-bit value and
 * a one-byte flags field, and returns offset + 5.
 */
package unnamed;

import java.nio.ByteOrder;

public final class LengthPrefixedHeader
{

    public LengthPrefixedHeader() { }

    private int length = 0;
    public int value = 0;
    public int flags = 0;

    public final int readHeader(ReceivingBuffer br, int offset)
    {
        int off2 = offset;
        br.buffer.order(ByteOrder.LITTLE_ENDIAN);
        // A stored length of 100 becomes 113.
        length = (br.buffer.getShort(off2) & 0xffff) + 13; off2 += 2; // << Extra data included in length!
        br.buffer.order(ByteOrder.LITTLE_ENDIAN);
        value = br.buffer.getShort(off2) & 0xffff; off2 += 2;

        flags = br.buffer.get(off2) & 0xff; off2++;

        return off2;
    }

}
