/*
 * decode reads a little-endian 16-bit event id and 32-bit event time, then picks a ProtocolHandler
 * for ids 1, 4 and 5 to read the rest and apply itself to this context. send encodes a handler
 * into a fresh buffer and passes it to encode. reset removes the context from the registry and
 * tells the session activity the input channel is no longer open.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.android.rdpclient.SessionActivity;

import java.io.IOException;
import java.nio.ByteOrder;

/**
 * Channel context of the "Microsoft::Windows::RDS::Input" dynamic virtual channel.
 */
public final class Options extends TaggedValue2
{
    int bufferLimit = 0x10000;
    int channelId;
    InputChannelFactory.ActivityHolder holder;
    InputChannelFactory.ChannelRegistry registry;
    /**
     * When true, ChannelRegistry.sendPointers skips this context.
     */
    boolean closed;

    /**
     * Initializes a new instance of <see cref="Options"/>.
     *
     * @param registry  The registry to use.
     * @param channelId The channel id.
     * @param holder    The activity holder instance to use.
     */
    public Options(
            InputChannelFactory.ChannelRegistry registry,
            int channelId,
            InputChannelFactory.ActivityHolder holder
    )
    {
        this.registry = registry;
        this.channelId = channelId;
        this.holder = holder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void decode(ReceivingBuffer receivingBuffer, int packetLength) throws IOException, RdplibException, InterruptedException
    {
        receivingBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        int eventId = receivingBuffer.buffer.getShort(packetLength) & 0xffff;
        packetLength += 2;
        receivingBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The event time is consumed so that the handler's read starts right after the 6-byte
        // header.
        int eventTime = receivingBuffer.buffer.getInt(packetLength);
        packetLength += 4;

        ProtocolHandler instance;

        switch (eventId)
        {
            case 5:
                instance = new NullTag();
                break;
            case 1:
                instance = new ProtocolCodePdu();
                break;
            case 4:
                instance = new FlagPdu();
                break;
            default:
            {
                instance = null;
            }
            break;
        }

        // Event ids other than 1, 4 and 5 are ignored; nothing past the header is read.
        if (instance == null)
        {
            return;
        }

        instance.read(receivingBuffer, packetLength);
        // apply runs after read so it sees the fields just parsed.
        instance.apply(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void reset()
    {
        // Locks the same set as sendPointers so that removal cannot interleave with a broadcast.
        synchronized (registry.channels)
        {
            registry.channels.remove(this);
        }
        if (holder != null)
        {
            SessionActivity.setInputChannelOpen(holder.activity, false);
        }
    }

    /**
     * Encoded and sends the specified protocol unit.
     *
     * @param protocolHandler The protocol unit to encode.
     */
    final void send(ProtocolHandler protocolHandler) throws IOException, RdplibException, InterruptedException
    {
        GrowableByteBuffer buffer = new GrowableByteBuffer(128);

        // getLength writes the handler's body and returns its end offset, e.g. 10 for
        // ColorCapabilitySet, which becomes 14 here.
        int offset = protocolHandler.getLength(buffer);
        offset += 4;

        // Arguments are evaluated left to right, so the int is written at the old offset with the
        // value offset + 2. With 14 this writes 16 at 14, then type 2 at 16, then calls
        // encode(buffer, 16, 16).
        buffer.putIntLittleEndian(offset, offset += 2);
        buffer.putShortLittleEndian(offset, protocolHandler.getType());

        encode(buffer, offset, offset);
    }
}
