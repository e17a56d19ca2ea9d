/*
 * Reads up to seven optional fields in fixed order, as selected by bits of fieldMask. Bits 1, 2, 4
 * and 8 select the four CoordField values, each read by readValue with flag passed through. Bits
 * 16, 32 and 64 select one unsigned byte each. Fields absent from the mask keep their previous
 * values.
 */
package unnamed;

public final class OptionalFieldsReader
{
    public CoordField first;
    public CoordField second;
    public CoordField third;
    public CoordField fourth;
    public int byte1;
    public int byte2;
    public int byte3;

    public OptionalFieldsReader()
    {
        this.first = new CoordField();
        this.second = new CoordField();
        this.third = new CoordField();
        this.fourth = new CoordField();
        this.byte1 = 0;
        this.byte2 = 0;
        this.byte3 = 0;
    }

    /**
     * Returns the offset after the last field present. With fieldMask 0x11 it reads first and then
     * byte1; with mask 0 it returns packetLength unchanged. Bits above 64 are ignored.
     */
    public final int read(ReceivingBuffer receivingBuffer, int packetLength, boolean flag, int fieldMask)
    {
        boolean field1Present = 0 != (fieldMask & 1);
        if (field1Present)
        {
            packetLength = first.readValue(receivingBuffer, packetLength, flag);
        }
        boolean field2Present = 0 != (fieldMask & 2);
        if (field2Present)
        {
            packetLength = second.readValue(receivingBuffer, packetLength, flag);
        }
        boolean field3Present = 0 != (fieldMask & 4);
        if (field3Present)
        {
            packetLength = third.readValue(receivingBuffer, packetLength, flag);
        }
        boolean field4Present = 0 != (fieldMask & 8);
        if (field4Present)
        {
            packetLength = fourth.readValue(receivingBuffer, packetLength, flag);
        }
        boolean field5Present = 0 != (fieldMask & 16);
        if (field5Present)
        {
            // Masking with 0xff makes bytes above 127 come out as 128 to 255, not negative.
            byte1 = receivingBuffer.buffer.get(packetLength) & 0xff;
            packetLength++;
        }
        boolean field6Present = 0 != (fieldMask & 32);
        if (field6Present)
        {
            byte2 = receivingBuffer.buffer.get(packetLength) & 0xff;
            packetLength++;
        }
        boolean field7Present = 0 != (fieldMask & 64);
        if (field7Present)
        {
            byte3 = receivingBuffer.buffer.get(packetLength) & 0xff;
            packetLength++;
        }

        return packetLength;
    }
}
