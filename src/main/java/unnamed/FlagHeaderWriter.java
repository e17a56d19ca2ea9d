/*
 * Writes a header whose only emitted value is the inherited shapeId, as a little-endian int.
 */
package unnamed;

public final class FlagHeaderWriter extends ShapeBlock
{
    
    public FlagHeaderWriter(boolean val)
    {
        enabled = val;
        
    }

    private boolean enabled;

    @Override
    public final int write(GrowableByteBuffer b, int off) {
        // Positions count from the buffer's end, so the int lands 36 bytes further left than off,
        // and cnt is returned as the new offset.
        int cnt = off + 32 + 4;

        b.putIntLittleEndian(cnt, shapeId);
        return cnt;
    }
}
