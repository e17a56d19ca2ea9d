/*
 * Decodes up to six optional fields from a received buffer. Bit n of changeSetEncoding, as tested
 * by PixelConverter.isBitSet, says whether field n is present. Present fields are read in bit
 * order starting at offset, and the offset after the last one is returned. Fields whose bit is
 * clear keep the value from an earlier call, so one instance can carry values across successive
 * change sets.
 */
package unnamed;

import java.nio.ByteOrder;

public final class ChangeSetReader
{
    public ChangeSetReader() { }

    public long field0 = 0;
    public CoordField field1 = new CoordField();
    public CoordField field2 = new CoordField();
    public CoordField field3 = new CoordField();
    public CoordField field4 = new CoordField();
    public int field5 = 0;

    /**
     * Example: encoding 0x21 (bits 0 and 5) reads four bytes into field0 and one byte into field5,
     * and returns offset + 5.
     */
    public final int readFields(ReceivingBuffer br, int offset, boolean isDeltaEncoded, int changeSetEncoding)
    {
        int ptr = offset;
        if (PixelConverter.isBitSet(changeSetEncoding, 0))
        {
            // Byte order is state of the shared buffer, so it is set here before the multi-byte
            // read and stays little-endian afterwards.
            br.buffer.order(ByteOrder.LITTLE_ENDIAN);
            // An unsigned 32-bit read, so values of 0x80000000 and above stay positive.
            field0 = br.buffer.getInt(ptr) & 0xffffffffL; ptr += 4;
        }
        if (PixelConverter.isBitSet(changeSetEncoding, 1))
        {
            ptr = field1.readValue(br, ptr, isDeltaEncoded);
        }
        if (PixelConverter.isBitSet(changeSetEncoding, 2))
        {
            ptr = field2.readValue(br, ptr, isDeltaEncoded);
        }
        if (PixelConverter.isBitSet(changeSetEncoding, 3))
        {
            ptr = field3.readValue(br, ptr, isDeltaEncoded);
        }
        if (PixelConverter.isBitSet(changeSetEncoding, 4))
        {
            ptr = field4.readValue(br, ptr, isDeltaEncoded);
        }
        if (PixelConverter.isBitSet(changeSetEncoding, 5))
        {
            field5 = br.buffer.get(ptr) & 0xff; ptr++;
        }
        return ptr;
    }
}
