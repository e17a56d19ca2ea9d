/*
 * Writes version (4 bytes), then length and type (2 bytes each), little-endian; write returns the
 * offset advanced by 8.
 */
package unnamed;

public final class CapabilityEnvelope
{
    public int version;
    public int length;
    public int type;

    public final int write(GrowableByteBuffer buffer, int offset)
    {
        buffer.putIntLittleEndian(offset += 4, version);
        buffer.putShortLittleEndian(offset += 2, length);
        buffer.putShortLittleEndian(offset += 2, type);
        return offset;
    }
}
