package unnamed;

import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteOrder;

/**
 * Base of the static virtual channels. Incoming channel PDUs start with the 8-byte
 * CHANNEL_PDU_HEADER (total length, flags); chunks are decompressed when flagged, reassembled and
 * handed to processFullMessage. Outgoing messages are split into chunks of secondValue bytes
 * (the server's VCChunkSize), each with its own header.
 */
public abstract class VirtualChannel
{
    public static final int DEFAULT_CHUNK_LENGTH = 1600;

    public static final int CHANNEL_FLAG_FIRST = 0x01;
    public static final int CHANNEL_FLAG_LAST = 0x02;
    public static final int CHANNEL_FLAG_SHOW_PROTOCOL = 0x10;
    public static final int CHANNEL_PACKET_COMPRESSED = 0x00200000;
    public static final int CHANNEL_PACKET_AT_FRONT = 0x00400000;
    public static final int CHANNEL_PACKET_FLUSHED = 0x00800000;

    /**
     * MCS channel id, set by McsLayer from the Server Network Data.
     */
    public int channelId;

    /**
     * Chunk length, set from the server's virtual channel capability set.
     */
    public int secondValue = DEFAULT_CHUNK_LENGTH;

    public final RdpLayer connection;
    private final CompressionDecoder decoder;
    private ReceivingBuffer fullMessage;

    protected VirtualChannel(RdpLayer rdpLayer, CompressionDecoder decoder)
    {
        this.connection = rdpLayer;
        this.decoder = decoder;
    }

    public abstract String getName();

    /**
     * Channel option flags announced in the Client Network Data.
     */
    public abstract int getId();

    /**
     * Entry for one channel PDU as it comes out of the MCS layer: header, then the chunk.
     */
    public void onDataReceived(ReceivingBuffer buffer, int offset, int length) throws RdplibException, IOException, InterruptedException
    {
        buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        final int totalLength = buffer.buffer.getInt(offset);
        final int flags = buffer.buffer.getInt(offset + 4);
        final int chunkOffset = offset + 8;
        final int chunkLength = length - 8;

        ReceivingBuffer chunk = buffer;
        int[] outOffset = { chunkOffset };
        int[] outLength = { chunkLength };

        // The history is reset before this chunk is decompressed.
        if ((flags & CHANNEL_PACKET_FLUSHED) != 0)
        {
            decoder.close();
        }

        if ((flags & CHANNEL_PACKET_COMPRESSED) != 0)
        {
            // Bits 16..19 of the flags select the compression type.
            final int type = (flags >> 16) & 0xf;
            chunk = new ReceivingBuffer(decoder.decompress(buffer.buffer.array(), chunkOffset, chunkLength, type,
                    (flags & CHANNEL_PACKET_AT_FRONT) != 0, outOffset, outLength));
        }

        processChunk((flags & CHANNEL_FLAG_FIRST) != 0, (flags & CHANNEL_FLAG_LAST) != 0, totalLength,
                chunk, outOffset[0], outLength[0]);
    }

    protected void processChunk(boolean first, boolean last, int totalLength, ReceivingBuffer buffer, int offset, int length) throws RdplibException, IOException, InterruptedException
    {
        // A chunk flagged both first and last skips the reassembly buffer.
        if (first && last)
        {
            processFullMessage(buffer, offset, length);
            return;
        }

        if (first)
        {
            if (fullMessage == null)
            {
                fullMessage = new ReceivingBuffer();
            }
            // The buffer is reused: a handler must not keep it past the next first chunk.
            ((Buffer) fullMessage.buffer).clear();
        }

        if (length < 0 || totalLength < 0
                || length > totalLength - fullMessage.buffer.position())
        {
            // Rejects a chunk that would overrun the declared total length.
            throw new RdplibException("Virtual channel chunk overruns the message length on " + getName());
        }

        final int position = fullMessage.buffer.position();
        fullMessage.ensureCapacity(position, length);
        ((Buffer) fullMessage.buffer).position(position);
        fullMessage.buffer.put(buffer.buffer.array(), offset, length);

        if (last)
        {
            ((Buffer) fullMessage.buffer).flip();
            if (totalLength != fullMessage.buffer.limit())
            {
                throw new RdplibException("Virtual channel message length mismatch on " + getName());
            }
            processFullMessage(fullMessage, 0, fullMessage.buffer.limit());
        }
    }

    protected abstract void processFullMessage(ReceivingBuffer buffer, int offset, int length) throws RdplibException, IOException, InterruptedException;

    /**
     * offset counts from the buffer's end to the start of the payload (GrowableByteBuffer is
     * filled from its end). 4000 bytes with chunk length 1600 go out as 1600, 1600 and 800 bytes.
     * showProtocol sets CHANNEL_FLAG_SHOW_PROTOCOL in every chunk header.
     */
    public void send(GrowableByteBuffer buffer, int offset, int length, boolean showProtocol) throws IOException, RdplibException, InterruptedException
    {
        final int end = offset - length;
        final int chunkMax = secondValue;
        int chunkLength;

        for (int chunkStart = offset; chunkStart > end; chunkStart -= chunkLength)
        {
            chunkLength = chunkStart - end;
            final boolean last = chunkLength <= chunkMax;
            if (!last)
            {
                chunkLength = chunkMax;
            }
            final boolean first = chunkStart == offset;

            GrowableByteBuffer chunk;
            int chunkOffset;
            if (first)
            {
                // The first chunk is sent in place, its header written in front of it.
                chunk = buffer;
                chunkOffset = chunkStart;
            }
            else
            {
                chunk = new GrowableByteBuffer(chunkLength + 128);
                chunkOffset = chunkLength;
                chunk.putBytes(chunkOffset, buffer.buffer.array(), buffer.buffer.capacity() - chunkStart, chunkLength);
            }

            int flags = (first ? CHANNEL_FLAG_FIRST : 0) | (last ? CHANNEL_FLAG_LAST : 0);
            if (showProtocol)
            {
                flags |= CHANNEL_FLAG_SHOW_PROTOCOL;
            }
            chunk.putIntLittleEndian(chunkOffset + 4, flags);
            chunk.putIntLittleEndian(chunkOffset + 8, length);

            connection.send(channelId, chunk, chunkOffset + 8, chunkLength + 8, 0);
        }
    }
}
