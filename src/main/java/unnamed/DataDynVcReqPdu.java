/*
 * Handles a dynamic channel data PDU. decode reads the channel id, whose width comes from the
 * header's low two bits (1, 2 or 4 bytes, little-endian), and treats everything after the id as
 * payload. handle passes the buffer on to the context registered under that id in
 * manager.channelsByName. Data for an id that has no registered context is dropped without error.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.ByteOrder;

public final class DataDynVcReqPdu extends DynVcPdu
{
    private int channelId;
    private int dataLength;

    public DataDynVcReqPdu( int header )
    {
        super( header );
    }
    @Override
    public final void handle( DynamicChannelManager manager, ReceivingBuffer in, int offset) throws IOException, RdplibException, InterruptedException {
        if( AppGlobals.debugEnabled )
        {
            System.out.println( "DynVcManager: Received dataDynVcReqPdu: " + this );
        }
        TaggedValue2 channel = (TaggedValue2) manager.channelsByName.get( channelId );
        if( channel != null )
        {
            // The channel decodes from the offset handle was given. It receives the whole buffer,
            // not a copy of the payload.
            channel.decode( in, offset );
        }
    }
    @Override
    public final int decode( ReceivingBuffer in, int offset, int length) {
        int pos;
        // Width codes 2 and 3 both mean a 4-byte id. The default branch cannot be reached after
        // masking with 3.
        switch( (header & 3) )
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
                // A 4-byte id is read as a signed int, so values of 2^31 and above become negative
                // map keys.
                channelId = in.buffer.getInt( offset );
                pos = offset + 4;
                break;
            }
            default:
            {
                throw new RuntimeException();
            }
        }
        // Payload size is whatever follows the id. For example, length 20 with a 2-byte id gives
        // 18.
        dataLength = (length - (pos - offset));
        return pos;
    }
    @Override
    public final String toString() {
        return ((((("DataDynVcReqPdu [mChannelId=" + channelId) + ", mDataLength=" + dataLength) + ", getHeader()=" + header) + "]"));
    }
}
