/*
 * Implements the "cliprdr" virtual channel. Each complete incoming message has its eight-byte
 * little-endian header decoded. A PDU object is then chosen by type, parsed from the body and made
 * to act on this channel through accept. Outgoing structures go through sendPdu, which writes the
 * payload and then the header fields. The constructor links the ClipboardAccess helper back to
 * this channel.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;

public final class ClipboardChannel extends VirtualChannel {

    Utf16String context;
    boolean closed = false;
    final ClipboardAccess aux;
    boolean awaitingReply = false;
    boolean negotiated = false;
    public Boolean ready = new Boolean(false);
    public final Object lock = new Object();

    public ClipboardChannel(RdpLayer layer, CompressionDecoder codecProvider, ClipboardAccess aux) {
        super(layer, codecProvider);
        this.aux = aux;
        // Gives the helper a holder pointing back to this channel.
        this.aux.session = new ItemCollection.ItemHolder(this);

    }

    @Override
    public final String getName() {
        return "cliprdr";
    }

    @Override
    public final int getId() {
        return 0xc0a00000;
    }

    @Override
    protected final void processFullMessage(ReceivingBuffer strm, int start, int length) throws IOException, RdplibException, InterruptedException {
        ChannelPduHeader header = new ChannelPduHeader();
        int offset = start;
        {
            // The order is set before each header read so all three fields are read little-endian.
            strm.buffer.order(ByteOrder.LITTLE_ENDIAN);
            header.type = 0xffff & strm.buffer.getShort(offset);
            offset += 2;
            strm.buffer.order(ByteOrder.LITTLE_ENDIAN);
            header.flags = 0xffff & strm.buffer.getShort(offset);
            offset += 2;
            strm.buffer.order(ByteOrder.LITTLE_ENDIAN);
            header.length = strm.buffer.getInt(offset);
            offset += 4;
            // From here start marks the body; parse receives it with header.length as the body
            // size.
            start = offset;
        }
        BinaryStructure res = null;
        // Captured before dispatch, so the format-list handler sees closed as it was when the
        // message arrived.
        boolean wasClosed = closed;
        // Types 6, 8 and 9 throw RuntimeException. An unlisted type, such as a lock or unlock
        // request, is ignored.
        switch(header.type)
        {
            case 0x0008: throw new RuntimeException();
            case 0x0007:
                res = new ClipboardCapabilitySet();
                break;
            case 0x0005:
                FormatDataResponseHandler tmp = new FormatDataResponseHandler();
                // The format data response reads into the current context string.
                tmp.delegate = context;
                res = tmp;
                break;
            case 0x0004:
                res = new IntPduField();
                break;

            case 0x0006: throw new RuntimeException();
            case 0x0003:
                res = new FormatListResponseBlock();
                break;
            case 0x0002:
                // Flag bit 0x4 becomes the handler's first argument.
                res = new FormatListPduHandler(0 != (header.flags & 4), wasClosed);
                break;
            case 0x0009: throw new RuntimeException();
            case 0x0001:
                res = new SecurityTrailerStub();
                break;
            default:
                return;
        }
        res.parse(strm, start, header.length);
        // The parsed PDU acts on this channel and receives the header flags.
        res.accept(this, header.flags);
    }

    /**
     * Wraps each id from aux.getIds() in a FlagHeaderWriter with that shapeId. It throws
     * RuntimeException if closed is set while any id remains; with no ids it returns an empty
     * list.
     */
    public final ArrayList<ShapeBlock> getLocalFormats()
    {
        ArrayList<ShapeBlock> res = new ArrayList<ShapeBlock>();
        for (int t : aux.getIds())
        {
            if (closed)
            {
                throw new RuntimeException();
            }

            FlagHeaderWriter x = new FlagHeaderWriter(false);
            x.shapeId = t;
            res.add(x);
        }
        return res;
    }

    public final void sendPdu(BinaryStructure shape, int msgFlags) throws IOException, RdplibException, InterruptedException
    {

        GrowableByteBuffer pdu = new GrowableByteBuffer(0x80);

        // write returns the payload length, which both places the header fields and is stored as
        // the length field; shape.size() supplies the last field.
        int length = shape.write(pdu);
        int curPos = length;
        int flags = shape.size();

        // the header is written after the payload, each field at the offset just past its end
        {
            final int headerOffset = 0;
            // For a 10-byte payload, the length field ends at 14, msgFlags at 16 and the size
            // value at 18, and 18 is what send receives.
            curPos += 4;
            pdu.putIntLittleEndian(curPos, length + headerOffset);
            curPos += 2;
            pdu.putShortLittleEndian(curPos, msgFlags);
            curPos += 2;
            pdu.putShortLittleEndian(curPos, flags);
        }

        send(pdu, curPos, curPos + 0, true);

    }
}
