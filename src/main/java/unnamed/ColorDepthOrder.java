/*
 * Encodes value as a 16-bit field, followed by a 16-bit 5 and a 32-bit zero, all little-endian.
 */
package unnamed;

public final class ColorDepthOrder extends ValueEncoder
{
    private int value = 0;

    public ColorDepthOrder(int value)
    {
        this.value = value;
    }

    @Override
    public final int encode(GrowableByteBuffer writingBuffer, int packetLength)
    {
        // Offsets advance 4, then 2 skipped, then 2, then 4, so a call starting at 0 returns 12.
        writingBuffer.putShortLittleEndian(packetLength += 2 + 2, value);
        IntHolder4 header = new IntHolder4();
        header.value = 5;
        packetLength += 2;
        writingBuffer.putShortLittleEndian(packetLength += 2, header.value);
        writingBuffer.putIntLittleEndian(packetLength += 4, 0);
        return packetLength;
    }
}
