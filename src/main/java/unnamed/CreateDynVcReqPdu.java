/*
 * Handles a request to create a dynamic virtual channel. decode reads the header bits and the
 * channel id, then takes the remaining bytes except the last as an ANSI channel name. handle must
 * run after decode, because it needs the channel name. It looks up a descriptor by the upper-cased
 * name in manager.channelsById, registers a new context under the id in manager.channelsByName,
 * and sends back a reply. The reply, read from the front, is a command byte (16 OR'd with the id
 * width code), the id at its original width, and a 4-byte status.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.ByteOrder;

public final class CreateDynVcReqPdu extends DynVcPdu
{
    private int priority;
    private int channelId;
    private int channelIdLength;
    private String channelName;

    public CreateDynVcReqPdu( int header )
    {
        super( header );
    }
    @Override
    public final void handle( DynamicChannelManager manager, ReceivingBuffer in, int offset) throws IOException, RdplibException, InterruptedException {
        if (AppGlobals.debugEnabled)
            System.out.println("DynVcManager: Received CreateDynVcReqPdu: "+this);
        GrowableByteBuffer out = new GrowableByteBuffer(128);
        int s;
        // The lookup is case-insensitive only on the request side: the name is upper-cased before
        // the get.
        ChannelDescriptor channelDescriptor = (ChannelDescriptor) manager.channelsById.get(channelName.toUpperCase());
        if (channelDescriptor != null) {
            TaggedValue2 channelContext = channelDescriptor.createContext();
            TaggedValue2 context = channelContext;
            int ch = channelId;
            int chh = channelIdLength;
            // The context is bound to this manager and records the channel id and its width code,
            // so it can later address the same channel.
            context.sink = manager;
            context.value = ch;
            context.valueType = chh;
            manager.channelsByName.put(channelId, context);
            s = 0;
        } else {
            // Any name with no registered descriptor gets this nonzero status, and nothing is
            // registered. The reply is still sent.
            s = 0xC0000001;
        }
        // The status is written first, so it occupies the last 4 bytes of the reply.
        int pos = 0 + 4;
        out.putIntLittleEndian(pos, s);
        // The id is echoed at the width the request used. Codes 2 and 3 both mean 4 bytes. For
        // example, code 0 writes one byte and ends at position 5.
        switch (channelIdLength) {
            case 0: {
                pos++;
                int id = channelId;
                out.putByte(pos, id);
                break;
            }
            case 1: {
                pos+=2;
                int id = channelId;
                out.putShortLittleEndian(pos, id);
                break;
            }
            case 2:
            case 3: {
                pos+=4;
                int id = channelId;
                out.putIntLittleEndian(pos, id);
                break;
            }
            default:
            {
                throw new RuntimeException();
            }
        }
        int cmd = 16;
        cmd|= channelIdLength;
        pos += 1;
        out.putByte(pos, cmd);
        // With a 1-byte id the reply is 6 bytes: the command at 6, the id at 5, and the status
        // from 4 back to 1.
        manager.send(out, pos, pos, false);
    }
    @Override
    public final int decode( ReceivingBuffer in, int offset, int length) {
        int headerValue = header;
        // Bits 2-3 of the header hold the priority, and bits 0-1 hold the width code for the
        // channel id.
        priority = ((headerValue >>> 2) & 3);
        channelIdLength = (headerValue & 3);
        int pos;
        switch( channelIdLength )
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
                // Cannot be reached, because the width code is masked to 0..3.
                throw new RuntimeException();
            }
        }
        // The name runs to the end of the PDU minus one byte, which is not read. For example,
        // length 10 with a 2-byte id gives 10 - 2 - 1 = 7 name bytes.
        int nameLength = (length - (pos - offset)) - 1;
        if( nameLength > 0 )
        {
            channelName = in.getAnsiString( pos, nameLength );
            pos+= nameLength;
        } else {
            // With nothing left after the id, the name is empty rather than null, so the
            // upper-casing in handle still works.
            channelName = "";
        }
        return pos;
    }
    @Override
    public final String toString() {
        return ((((((("CreateDynVcReqPdu [mChannelId=" + channelId) + ", mChannelIdLength=" + channelIdLength) + ", mChannelName=" + channelName) + ", mPri=" + priority) + ", getHeader()=" + header) + "]"));
    }
}
