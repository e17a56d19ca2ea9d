/*
 * Writes an optional child, then a 32-bit copy of the offset returned by measure.
 */
package unnamed;

public final class NestedPduWriter extends ZeroPadding2 {

    Measurer child;
    
    @Override
    public final int writePadding(GrowableByteBuffer dBuffer) {
        int pos = 0;
        int childStart = 0;
        
        if (child != null)
            pos = child.measure(dBuffer);
        
        childStart = 0 + pos;
        // With no child, or a child that writes nothing, one byte is skipped, so the value 0 lands
        // at offset 5.
        if (childStart == 0)
            pos++;
        
        pos += 4;
        dBuffer.putIntLittleEndian(pos, childStart);
        return pos;
    }
}
