/*
 * Encodes a capability of type 2 carrying colorDepth, capabilities and channelFlags. getLength
 * writes them at fixed offsets 2, 6 and 10 and returns 10, while read and apply always throw
 * RuntimeException.
 */
package unnamed;

public final class ColorCapabilitySet extends ProtocolHandler
{
    public int colorDepth;
    public int channelFlags;
    public int capabilities;

    @Override
    public final int getType()
    {
        return 2;
    }

    @Override
    public final int getLength(GrowableByteBuffer buffer)
    {
        buffer.putShortLittleEndian(2, colorDepth);
        buffer.putIntLittleEndian(6, capabilities);
        buffer.putIntLittleEndian(10, channelFlags);

        return 4 + 2 + 4;
    }

    @Override
    public final int read(ReceivingBuffer receiving, int offset)
    {
        throw new RuntimeException();
    }

    @Override
    public final void apply(Options options)
    {
        throw new RuntimeException();
    }
}
