/*
 * Implements the "rdpdr" virtual channel, which announces the client's device dispatchers to the
 * server and routes device I/O requests to them. Incoming data enters through processChunk.
 * Single-chunk messages, and anything that is not a multi-chunk write request, go to the base
 * class. processFullMessage turns a complete message into a packet object chosen by its component
 * and packet ids and lets it handle itself through onData. Multi-chunk write requests are instead
 * streamed chunk by chunk straight into the target device, using the state and write fields, and
 * answered with sendCompletion after the last chunk; reset closes all handles and drops that
 * state.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.Random;

import unnamed.ActionBarController2;
import unnamed.ChannelSetupPdu;
import unnamed.ChildListPdu;
import unnamed.CompressionDecoder;
import unnamed.DeviceAnnounceRequest;
import unnamed.DeviceIoDispatcher;
import unnamed.FileInformation;
import unnamed.FileSystemHeader;
import unnamed.GraphicsRenderer;
import unnamed.GrowableByteBuffer;
import unnamed.IntFieldPdu;
import unnamed.Packet;
import unnamed.ReceivingBuffer;
import unnamed.ScreenSize;
import unnamed.ServerAnnounceRequest;
import unnamed.SyncPdu;
import unnamed.TimeStamp;
import unnamed.UserLoggedOnRequest;
import unnamed.VirtualChannel;
import unnamed.ZeroPadding2;

public final class FileSystemVirtualChannel extends VirtualChannel
{
    public String clientName = "Android";
    public int sequence;

    /**
     * Step table read only by buildLabel; each entry adjusts the previous output byte.
     */
    public static final byte[] decodeTable = new byte[] { 106, -74, -81, -124, -6, 22, -1, -40, 40, 9 };

    public Random random;
    public int maxPacketSize = 0xC;
    public int maxChunkSize = 0x3FFF;
    public boolean enabled = true;
    public int remaining;
    public boolean closing = false;
    /**
     * Device dispatchers indexed by device id: sendDeviceList announces each array index, and
     * getDevice looks devices up by it. May be null, in which case no devices are announced and
     * every lookup throws.
     */
    private final DeviceIoDispatcher[] devices;

    /**
     * Stays NORMAL except while a multi-chunk write is streamed; only in that state are non-first
     * chunks consumed here.
     */
    private State state = State.NORMAL;

    /**
     * Header of the write being streamed: left selects the device, top is the first argument to
     * processHandleRequest, and left and right are echoed in the completion.
     */
    private SyncPdu pendingIrp;
    /**
     * Counts the first chunk in full, request header included, so that the total can be compared
     * with packetLength at the last chunk.
     */
    private int bytesReceived;

    /**
     * File position for the next chunk's data; it starts at the offset from the request and
     * advances by each chunk's data length.
     */
    private long writeOffset;
    /**
     * Data length announced in the request; it is checked against the message size and reported
     * back in the completion.
     */
    private int writeLength;
    /**
     * Result of the dispatcher calls; once nonzero, later chunks are not handed to the device, and
     * the value becomes the completion status.
     */
    private int writeResult;

    public FileSystemVirtualChannel(RdpLayer rdpLayer, final CompressionDecoder decompressionEncoder, final DeviceIoDispatcher[] partitions) throws Exception
    {
        super(rdpLayer, decompressionEncoder);
        this.random = (Random) Random.class.getDeclaredConstructor().newInstance();
        this.devices = partitions;
    }

    /**
     * Closes every open handle of each device, empties the handle maps, and discards any partly
     * received write, so the next chunk starts a new message.
     */
    public final void reset()
    {
        if (this.devices != null)
        {
            for (final DeviceIoDispatcher deviceIoRequest : this.devices)
            {
                for (final GraphicsRenderer fileId : (Collection<GraphicsRenderer>) deviceIoRequest.handles.values())
                {
                    fileId.close();
                }

                deviceIoRequest.handles.clear();
            }
        }

        this.state = State.NORMAL;
        this.pendingIrp = null;
        this.bytesReceived = 0;
        this.writeOffset = 0;
        this.writeLength = 0;
        this.writeResult = 0;
    }

    @Override
    public final String getName()
    {
        return "rdpdr";
    }

    @Override
    public final int getId()
    {
        return 0xC0000000;
    }

    /**
     * Serializes into a buffer that starts at 128 bytes and grows, then passes the byte count from
     * writeTo as both size arguments.
     */
    public final void sendPacket(final Packet packet) throws IOException, RdplibException, InterruptedException
    {
        final GrowableByteBuffer outBuffer = new GrowableByteBuffer(128);
        final int size = packet.writeTo(outBuffer);
        this.send(outBuffer, size, size, false);
    }

    @Override
    protected final void processChunk(final boolean isFirst, final boolean isLast, final int packetLength, final ReceivingBuffer byteBuffer, final int offset, final int size) throws RdplibException, IOException, InterruptedException
    {
        // A message that fits in one chunk needs no streaming.
        if (isFirst && isLast)
        {
            super.processChunk(isFirst, isLast, packetLength, byteBuffer, offset, size);

            return;
        }

        // Set when this method has handled the chunk itself; otherwise the chunk goes to the base
        // class at the end.
        boolean dataConsumed = false;

        if (isFirst)
        {
            final ScreenSize header = new ScreenSize();
            final int payloadOffset = header.readFrom(byteBuffer, offset);

            // Only a device I/O request is inspected here, matched by the same ids that
            // processFullMessage maps to SyncPdu.
            if (header.width == 0x4472 && header.height == 0x4952)
            {
                final SyncPdu irp = new SyncPdu();
                final int payloadOffset2 = irp.readFrom(byteBuffer, payloadOffset);

                // The request header must lie entirely within this first chunk.
                if (payloadOffset2 - offset > size)
                {
                    throw new RuntimeException();
                }

                // IRP_MJ_WRITE
                if (irp.bottom == 4)
                {
                    // From here on this message is streamed, so its later chunks reach the branch
                    // below instead of the base class.
                    this.state = State.RECEIVING_IRP_MJ_WRITE_DATA;
                    this.pendingIrp = irp;
                    this.bytesReceived = size;
                    this.writeResult = 0;

                    // Reads the write fields little-endian: the 32-bit data length into flags and
                    // the 64-bit file offset into time.
                    final TimeStamp write1 = new TimeStamp();
                    byteBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
                    write1.flags = byteBuffer.buffer.getInt(payloadOffset2);
                    byteBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
                    write1.time = byteBuffer.buffer.getLong(payloadOffset2 + 4);
                    // 4-byte length, 8-byte offset, then 20 bytes skipped before the data
                    final int payloadOffset3 = payloadOffset2 + 4 + 8 + 20;
                    // Counts bytes from the chunk start to the first data byte. For example, if
                    // the headers before the write fields take 20 bytes, this is 52, and a message
                    // with packetLength 1052 must announce a length of 1000.
                    final int irpHeaderSize = payloadOffset3 - offset;

                    this.writeLength = write1.flags;
                    this.writeOffset = write1.time;

                    // The announced length must cover everything after the headers, because
                    // bytesReceived is later checked against packetLength.
                    if (this.writeLength != packetLength - irpHeaderSize)
                    {
                        throw new RuntimeException();
                    }

                    // Data carried by this first chunk. Continuing the example, a 452-byte first
                    // chunk holds 400 data bytes, which are written at the announced offset; the
                    // offset then advances by 400.
                    final int localSize = size - irpHeaderSize;

                    if (localSize < 0)
                    {
                        throw new RuntimeException();
                    }

                    // getDevice throws for an id outside the array, so the null check only skips a
                    // null entry, whose data is dropped while the offsets still advance.
                    final DeviceIoDispatcher deviceIoRequest = this.getDevice(this.pendingIrp.left);

                    if (deviceIoRequest != null)
                    {
                        this.writeResult = deviceIoRequest.processHandleRequest(
                                this.pendingIrp.top, this.writeOffset, localSize, byteBuffer.buffer.array(), payloadOffset3);
                    }

                    this.writeOffset += localSize;

                    dataConsumed = true;
                }
            }
        }
        else if (this.state == State.RECEIVING_IRP_MJ_WRITE_DATA)
        {
            // A continuation chunk of the streamed write: its whole payload, from offset on, is
            // data for the same handle.
            final DeviceIoDispatcher deviceIoRequest = this.getDevice(this.pendingIrp.left);

            // Data is passed on only while every earlier call returned 0; after a nonzero result
            // the rest is counted but not written.
            if (deviceIoRequest != null && this.writeResult == 0)
            {
                this.writeResult = deviceIoRequest.processHandleRequest(
                        this.pendingIrp.top, this.writeOffset, size, byteBuffer.buffer.array(), offset);
            }

            this.writeOffset += size;
            this.bytesReceived += size;

            dataConsumed = true;

            // The state returns to NORMAL before the length check, so a mismatch throws without
            // leaving the channel in streaming mode. In the example, 600 more bytes take
            // bytesReceived from 452 to 1052.
            if (isLast)
            {
                this.state = State.NORMAL;

                if (this.bytesReceived != packetLength)
                {
                    throw new RuntimeException();
                }

                // The completion reports the announced length as written, with writeResult as its
                // status code.
                final IntFieldPdu irpResult = new IntFieldPdu();
                irpResult.value = this.writeLength;

                this.sendCompletion(irpResult, this.pendingIrp.left, this.pendingIrp.right, this.writeResult);

                this.pendingIrp = null;
            }
        }

        // Reached by first chunks that are not write requests and by later chunks while no write
        // is being streamed.
        if (!dataConsumed)
        {
            super.processChunk(isFirst, isLast, packetLength, byteBuffer, offset, size);
        }
    }

    /**
     * The header gives the component and packet ids, and the matching packet type reads its body
     * from just after the header. onData then receives this channel, the buffer and the position
     * after the body. Only component 0x4472 with one of the six listed packet ids selects a type.
     */
    @Override
    protected final void processFullMessage(final ReceivingBuffer byteBuffer, final int offset, final int limit) throws RdplibException, IOException, InterruptedException
    {
        final ScreenSize header = new ScreenSize();
        final int predicate = header.readFrom(byteBuffer, offset);

        final int componentId = header.width;
        final int predicate1 = header.height;
        Packet packet = null;

        switch (componentId)
        {
        case 0x4472:
            switch (predicate1)
            {
            case 0x4343:
                packet = new FileSystemHeader();
                break;
            case 0x4952: // PAKID_CORE_DEVICE_IO_REQUEST
                packet = new SyncPdu();
                break;
            case 0x496E:
                packet = new ServerAnnounceRequest();
                break;
            case 0x5350:
                packet = new ChannelSetupPdu();
                break;
            case 0x554C:
                packet = new UserLoggedOnRequest();
                break;
            case 0x6472:
                packet = new DeviceAnnounceRequest();
                break;
            }
            break;
        }

        packet.onData(this, byteBuffer, packet.readFrom(byteBuffer, predicate));
    }

    /**
     * Accepts only a header whose clientId is 1; any other value throws RdplibException naming it.
     */
    public static void validateAnnounce(final FileSystemHeader playdata) throws RdplibException
    {
        if (playdata.clientId != 1)
        {
            throw new RdplibException("Unsupported VersionMajor in Server Anounce Request:" + playdata.clientId);
        }
    }

    /**
     * Adds one entry per device in array order, each tagged with its array index, which is the id
     * that getDevice later resolves. With no device array, an empty list is sent.
     */
    public final void sendDeviceList() throws IOException, RdplibException, InterruptedException
    {
        final ChildListPdu deviceAnnounce = new ChildListPdu();

        if (this.devices != null)
        {
            int i = 0;

            for (int partitionCount = this.devices.length; i < partitionCount; ++i)
            {
                final DeviceIoDispatcher deviceIoRequest = this.devices[i];
                final FileInformation fileInfo = deviceIoRequest.createFileInfo();
                fileInfo.attributes = i;
                deviceAnnounce.children.add(fileInfo);
            }
        }

        this.sendPacket(deviceAnnounce);
    }

    /**
     * The bounds failure is a checked RdplibException, which leaves through sneakyThrow, so this
     * method declares no throws clause.
     */
    public final DeviceIoDispatcher getDevice(final int deviceId)
    {
        try
        {
            if (this.devices == null || deviceId < 0 || deviceId >= this.devices.length)
            {
                throw new RdplibException("Received Device IO Request with out of bounds deviceId: " + deviceId);
            }

            return this.devices[deviceId];
        }
        catch (final Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The payload is written first, and its result is where the header goes;
     * ActionBarController2.writeHeader then adds the device id, request id and status. totalSize
     * minus payloadStart reduces to headerSize, so send gets the header size for both sizes.
     */
    public final void sendCompletion(final ZeroPadding2 payload, final int deviceId, final int irpId, final int errorCode) throws IOException, RdplibException, InterruptedException
    {
        final GrowableByteBuffer outBuffer = new GrowableByteBuffer(128);
        final int payloadStart = payload.writePadding(outBuffer);
        final int headerSize = ActionBarController2.writeHeader(outBuffer, payloadStart, deviceId, irpId, errorCode);
        final int totalSize = payloadStart + 0 + headerSize;
        final int size = totalSize - payloadStart;
        this.send(outBuffer, headerSize, size, false);
    }

    /**
     * Output length is 7 - 2*lengthParam, the first byte is 110 - 2*charParam, and each later byte
     * adds the next table entry minus 3 to the previous one, starting at index 4 - 3*offsetParam.
     * For example, lengthParam 1 with offsetParam 1 gives five bytes using table entries 1 to 4.
     * An index past the table throws ArrayIndexOutOfBoundsException, and lengthParam above 3 gives
     * a negative array size.
     */
    public static String buildLabel(final int offsetParam, final int charParam, final int lengthParam)
    {
        final byte[] valueBuffer = new byte[7 - lengthParam * 2];
        int signedValue = 3 - offsetParam * 3 + 1;
        byte checkValue = (byte) (110 - charParam * 2);
        int bufferIndex = 0;

        while (true)
        {
            valueBuffer[bufferIndex] = checkValue;

            if (bufferIndex == valueBuffer.length - 1)
            {
                break;
            }

            checkValue = (byte) (checkValue + decodeTable[signedValue++] - 3);
            ++bufferIndex;
        }

        // With a high byte of 0, this String constructor maps each byte to the char with its
        // unsigned value.
        return new String(valueBuffer, 0);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    enum State
    {
        NORMAL,
        RECEIVING_IRP_MJ_WRITE_DATA,
    }
}
