package unnamed;

public final class CapabilityEnvelope
{
    public int value;
    public int version;
    public int flags;

    public final int encode(GrowableByteBuffer buffer, int offset)
    {
        buffer.putIntLittleEndian(offset += 4, value);
        buffer.putShortLittleEndian(offset += 2, version);
        buffer.putShortLittleEndian(offset += 2, flags);
        return offset;
    }
}
