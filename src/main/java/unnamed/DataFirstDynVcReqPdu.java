/*
 * Decodes the first fragment of a dynamic channel message. The header's bits 0-1 give the channel
 * id width and bits 2-3 give the width of the total-length field. Both use the same coding: 0 is 1
 * byte, 1 is 2 bytes, 2 or 3 is 4 bytes, all little-endian. The bytes after these two fields form
 * this fragment's chunk. handle looks up the context registered under the id in
 * manager.channelsByName.
 */
package unnamed;

import java.nio.ByteOrder;

public final class DataFirstDynVcReqPdu extends DynVcPdu
{
    private int channelId;
    private long totalDataLength;
    private int chunkLength;

    public DataFirstDynVcReqPdu( int header )
    {
        super( header );
    }
    @Override
    public final void handle( DynamicChannelManager manager, ReceivingBuffer in, int offset) {
        if( AppGlobals.debugEnabled )
        {
            System.out.println( "DynVcManager: Received DataFirstDynVcReqPdu: " + this );
        }
        TaggedValue2 channel = (TaggedValue2) manager.channelsByName.get( channelId );
        if( channel != null )
            throw new RuntimeException();
    }
    @Override
    public final int decode( ReceivingBuffer in, int offset, int length) {
        int headerValue = header;
        // The total-length width is read from the header before the id is parsed, because its
        // field follows the id.
        int lengthSize = (headerValue >>> 2) & 3;
        int pos;
        switch( headerValue & 3 )
        {
            case 0:
            {
                channelId = (in.buffer.get( offset ) & 255);
                pos = offset + 1;
                break;
            }
            case 1:
            {
                in.buffer.order( ByteOrder.LITTLE_ENDIAN );
                channelId = (in.buffer.getShort( offset ) & 65535);
                pos = offset + 2;
                break;
            }
            case 2:
            case 3:
            {
                in.buffer.order( ByteOrder.LITTLE_ENDIAN );
                channelId = in.buffer.getInt( offset );
                pos = offset + 4;
                break;
            }
            default:
            {
                throw new RuntimeException();
            }
        }
        switch( lengthSize )
        {
            case 0:
            {
                // The total length is read at pos, immediately after the id field.
                totalDataLength = (in.buffer.get( pos ) & 255);
                pos+= 1;
                break;
            }
            case 1:
            {
                in.buffer.order( ByteOrder.LITTLE_ENDIAN );
                totalDataLength = (in.buffer.getShort( pos ) & 65535);
                pos+= 2;
                break;
            }
            case 2:
            case 3:
            {
                in.buffer.order( ByteOrder.LITTLE_ENDIAN );
                // The mask keeps a 4-byte total unsigned in the long. For example, bytes FF FF FF
                // FF give 4294967295, not -1.
                totalDataLength = ((in.buffer.getInt( pos ) & 4294967295L));
                pos+= 4;
                break;
            }
            default:
            {
                throw new RuntimeException();
            }
        }
        // For example, length 12 with a 1-byte id and a 2-byte total gives a 9-byte chunk, and the
        // return is offset + 3.
        chunkLength = (length - (pos - offset));
        return pos;
    }
    @Override
    public final String toString() {
        return ((((((("DataFirstDynVcReqPdu [mChannelId=" + channelId) + ", mChunkLength=" + chunkLength) + ", mTotalDataLength=" + totalDataLength) + ", getHeader()=" + header) + "]")));
    }
}
