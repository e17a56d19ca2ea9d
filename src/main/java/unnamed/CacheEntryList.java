/*
 * Serializes up to five pixel block tables as a fixed-size record for layer type 19. Fields are
 * written last to first. Read from the front, the layout is the count short, a zero byte, the
 * table count byte, then five int sizes for tables 0 through 4. Decoding is not implemented here.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;

public final class CacheEntryList extends LayerHandler2
{
    public int count = 0;
    private PixelBlockTable[] entries = null;

    public CacheEntryList( PixelBlockTable[] tables )
    {
        entries = tables;
        // Encode has exactly five size slots, so more than five tables are rejected up front.
        if( (entries != null) && (entries.length > 5) )
            throw new RuntimeException();
    }
    @Override
    public final int encode(GrowableByteBuffer out, int offset) {
        // Fields are written back to front; positions count from the end of the buffer
        int pos = offset + 12;
        // Going from 4 down to 0 puts table 0's size nearest the front. Slots with no table get
        // size 0.
        for( int index = 4; index >= 0; index-- )
        {
            int size = 0;
            if( (entries != null) && (entries.length > index) )
            {
                size = (size | (entries[index].entries.length & 2147483647));
            }
            pos += 4;
            out.putIntLittleEndian( pos, size );
        }
        pos += 1;
        out.ensureCapacity( pos );
        out.buffer.put( out.buffer.capacity() - pos, (byte) (entries == null ? 0 : entries.length) );
        pos += 1;
        out.ensureCapacity( pos );
        out.buffer.put( out.buffer.capacity() - pos, (byte) 0 );
        pos += 2;
        out.putShortLittleEndian( pos, count );
        // Always offset + 36 (12 skipped + 20 + 1 + 1 + 2); for example, offset 0 returns 36.
        return pos;
    }
    @Override
    public final int getType() {
        return 19;
    }
    @Override
    public final int decode( ReceivingBuffer in, int offset, int length) {
        return 0;
    }
    @Override
    public final void process( RdpLayer layer) {
        throw new RuntimeException();
    }
}
