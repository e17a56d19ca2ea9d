package unnamed;

/**
 * Drawing and decompression operations. Each returns an int whose meaning is set by subclasses.
 */
public abstract class GraphicsRenderer {

    public abstract int getCapabilities();

    public abstract int drawPattern(IdNamePair id, NestedPduWriter pattern);

    public abstract int drawText(StringFieldBlock id);

    public abstract int drawGlyphs(IndexRange id, PrefixedPayloadPdu payload);

    public abstract int drawBitmap(ConnectionState id);

    public abstract int drawPolygon(TimeInfo id);

    public abstract int drawPointer(IntPair3 id, WrappedPdu data);

    public abstract int decompress(long id, int tag, byte[] input, int size);

    public abstract int decompressRegion(long id, int tag, byte[] input, int size, int[] region);

    public abstract void reset();
}
