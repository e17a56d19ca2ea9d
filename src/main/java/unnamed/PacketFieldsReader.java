/*
 * Decodes up to seven optional fields, each present only when its bit in packetFields is set. It
 * reads them at increasing offsets and returns the offset after the last one, and absent fields
 * keep their earlier values.
 */
package unnamed;

public final class PacketFieldsReader
{

    public PacketFieldsReader() { }

    public CoordField field0 = new CoordField();
    public CoordField field1 = new CoordField();
    public CoordField field2 = new CoordField();
    public CoordField field3 = new CoordField();
    public CoordField field4 = new CoordField();
    public CoordField field5 = new CoordField();
    public int field6 = 0;

    public final int readFields(ReceivingBuffer br, int offset, boolean isDeltaEncoded, int packetFields)
    {
        int ptr = offset;
        if (0 != (packetFields & 1))
        {
            ptr = field0.readValue(br, ptr, isDeltaEncoded);
        }
        if (0 != (packetFields & 2))
        {
            ptr = field1.readValue(br, ptr, isDeltaEncoded);
        }
        if (0 != (packetFields & 4))
        {
            ptr = field2.readValue(br, ptr, isDeltaEncoded);
        }
        if (0 != (packetFields & 8))
        {
            ptr = field3.readValue(br, ptr, isDeltaEncoded);
        }
        // Bit 0x10 is a single unsigned byte read between field3 and field4, so read order follows
        // bit order, not field numbering; packetFields 0x11 reads field0 and then field6.
        if (0 != (packetFields & 0x10))
        {
            field6 = br.buffer.get(ptr) & 0xff; ptr++;
        }
        if (0 != (packetFields & 32))
        {
            ptr = field4.readValue(br, ptr, isDeltaEncoded);
        }
        if (0 != (packetFields & 64))
        {
            ptr = field5.readValue(br, ptr, isDeltaEncoded);
        }
        return ptr;
    }
}
