/*
 * measure writes a zero int and then sequence, both little-endian, and reports 8.
 */
package unnamed;

public final class PduHeader8 implements Measurer {
    
    int size;
    int sequence;
    
    @Override
    public final int measure(final GrowableByteBuffer buffer) {
        buffer.putIntLittleEndian(4, 0);
        buffer.putIntLittleEndian(8, this.sequence);
        return 8;
    }
}
