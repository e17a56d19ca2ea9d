/*
 * Writes an optional child codec followed by a 4-byte little-endian length field placed in front
 * of it. Without a child, only a zero length is written.
 */
package unnamed;

public final class WrappedPdu extends ZeroPadding2
{
    WireCodec child;

    @Override
    public final int writePadding(GrowableByteBuffer buf) {
        int size = 0;
        int childSize = 0;
        if(child != null) {
            size = child.writeTo(buf);
            childSize = size;
        }
        size = size + 4;
        // The length is the value returned by the child. For example, a child returning 10 gives
        // length 10 at position 14, and the method returns 14.
        buf.putIntLittleEndian(size, childSize);
        return size;
    }
}
