/*
 * Encodes a 12-byte block back to front. Read from the front, it is a zero int, two zero shorts,
 * then the value as a little-endian int.
 */
package unnamed;

public final class IntValueBlock extends ValueEncoder
{
    private int value = 0;

    public IntValueBlock( int initialValue )
    {
        value = initialValue;
    }
    @Override
    public final int encode( GrowableByteBuffer buf,int offset) {
        int pos = offset + 4;
        buf.putIntLittleEndian( pos, value );
        pos+= 2;
        buf.putShortLittleEndian( pos, 0 );
        IntHolder4 holder = new IntHolder4();
        holder.value = 0;
        pos+= 2;
        buf.putShortLittleEndian( pos, holder.value );
        pos+= 4;
        buf.putIntLittleEndian( pos, 0 );
        // Returns offset + 12. The value occupies the 4 bytes nearest the end.
        return pos;
    }
}
