/*
 * Handles a close request for a dynamic channel. decode takes the width of the channel id from the
 * low two bits of the header and reads the id. handle removes the channel from the manager's map,
 * resets it and echoes the id back with a new header byte. The reply reuses the request's id
 * width, so decode must run on this instance before handle.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.ByteOrder;

public final class CloseDynVcReqPdu extends DynVcPdu
{
    private int channelId, channelIdLength;

    public CloseDynVcReqPdu(int header)
    {
        super(header);
    }

    @Override
    public final void handle(DynamicChannelManager manager, ReceivingBuffer buffer,
            int bodyLength) throws IOException, RdplibException, InterruptedException
    {
        if (AppGlobals.debugEnabled)
        {
            System.out.println("DynVcManager: Received CloseDynVcReqPdu: " + this);
        }

        // Remove the channel and reset it, if present
        TaggedValue2 channel = (TaggedValue2) manager.channelsByName.get(channelId);
        // If channel exists
        if (channel != null)
        {
            // get autoboxes channelId to an Integer, so the lookup and this removal use the same
            // key. A channel that is not in the map is skipped but still gets a reply.
            manager.channelsByName.remove(Integer.valueOf(channelId));
            channel.reset();
        }

        GrowableByteBuffer out = new GrowableByteBuffer(128);
        int pos = 0;
        
        // Example: width code 1 and id 0x1234 write two bytes, then the header byte 0x41 at offset
        // 3, and 3 bytes are sent.
        switch (channelIdLength)
        {
            case 0:
                pos += 1;
                out.putByte(pos, channelId);
                break;
                
            case 1:
                pos += 2;
                out.putShortLittleEndian(pos, channelId);
                break;
                
            case 2:
            case 3:
                pos += 4;
                out.putIntLittleEndian(pos, channelId);
                break;
                
            default:
                throw new RuntimeException();
        }
        
        int header = channelIdLength;
        
        header |= 0x40;
        out.putByte(++pos, header);
        manager.send(out, pos, pos, false);
    }
    
    /** Reader & handler for PDU bodies */
    @Override
    public final int decode(ReceivingBuffer buffer, int pos, int length) {
        // Width code 0 means one byte, 1 means two bytes, and 2 or 3 mean four bytes; the mask
        // keeps the code within 0–3.
        channelIdLength = header & 0x3;
        
        switch (channelIdLength)
        {
            case 0:
                channelId = buffer.buffer.get(pos) & 0xff;
                pos++;
                break;
                
            case 1:
                buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
                channelId = buffer.buffer.getShort(pos) & 0xffff;
                pos += 2;
                break;
                
            case 2:
            case 3:
                buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
                channelId = buffer.buffer.getInt(pos);
                pos += 4;
                break;
                
            default:
                throw new RuntimeException();
        }
        return pos;
    }

    @Override
    public final String toString() {
        return "CloseDynVcReqPdu [mChannelId=" + channelId + ", mChannelIdLength=" + channelIdLength + ", getHeader()=" + header + "]";
    }
}
