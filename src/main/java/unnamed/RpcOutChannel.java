/*
 * Runs the OUT half of an RPC-over-HTTP channel. connect sends an RPC_OUT_DATA request with an RTS
 * body, checks the two RTS PDUs in the reply, and copies the negotiated values into the
 * transport's current IN channel. It then starts a worker thread running receiveLoop. receiveLoop
 * splits the response stream into fragments with 10-byte headers: RTS PDUs go to the transport,
 * and the rest are queued in ringBuffer. readPdu drains that queue and sends flow-control acks.
 * replaceChannel repeats the request for a successor channel on a new thread.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rpc.RpcException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.UUID;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.NTCredentials;
import org.apache.http.message.BasicHttpRequest;

public final class RpcOutChannel extends NtlmConnection {
    /**
     * Response entity stream, assigned by connect or SuccessorThread; receiveLoop reads PDUs from
     * it.
     */
    InputStream inputStream;
    OutputStream outputStream;
    private int protocolVersion;

    private final int bufferSize = 32768;
    /**
     * Hands non-RTS PDU bytes from the receive thread to readPdu; once it is closed, both sides
     * stop.
     */
    final ByteRingBuffer ringBuffer = new ByteRingBuffer();
    /**
     * readPdu queues a flow-control ack once the flowReadOut count from ringBuffer.read goes above
     * this value.
     */
    private final int chunkSize = 16384;
    private final UUID sessionId;

    RpcOutChannel(String resourceType, HttpRpcTransport transport,
                  UUID clientUuid, URI uri, NTCredentials credentials,
                  TsgErrorForwarder errorForwarder, ChannelListener listener) {
        super(resourceType, transport, credentials, uri, clientUuid, errorForwarder, listener);
        this.sessionId = UUID.randomUUID();
    }

    /**
     * Builds the request line and headers shared by connect and SuccessorThread. Content-Length
     * starts at 0 and is overwritten with setHeader once the body is built.
     */
    final BasicHttpRequest buildOutRequest() {
        BasicHttpRequest request = new BasicHttpRequest(
                "RPC_OUT_DATA", this.uri.getPath() + "?" + this.uri.getQuery(),
                HttpVersion.HTTP_1_1);
        request.addHeader("Cache-Control", "no-cache");
        request.addHeader("Connection", "Keep-Alive");
        request.addHeader("Pragma", "ResourceTypeUuid=" + name
                + ", SessionId=" + this.sessionId.toString());
        request.addHeader("Accept", "application/rpc");
        request.addHeader("User-Agent", "MSRPC");
        request.addHeader("Content-Length", "0");
        request.addHeader("Host", this.uri.getHost());
        return request;
    }

    /**
     * Blocking handshake in a fixed order: open the connection, authenticate, send the header and
     * then the RTS body, and read the two reply PDUs. Only after all of that does the receive
     * thread start. An HttpException is rethrown as an IOException carrying its stack-trace text.
     */
    final void connect() throws IOException, RpcException, RdplibException {
        try {
            BasicHttpRequest request = buildOutRequest();
            this.connectionOperator.openConnection(
                    this.connection, this.host, null, this.httpContext, this.params);
            sendAuthenticated(request);
            GrowableByteBuffer _output = new GrowableByteBuffer();
            TransportConfig config = new TransportConfig(
                    this.connectionId,
                    this.id);
            // GrowableByteBuffer fills from the end, so items are written in reverse wire order. The
            // header is written last and lands first.
            int itemOffset = config.codec.write(_output, 0);
            itemOffset = config.channel2.write(_output, itemOffset);
            itemOffset = config.channel1.write(_output, itemOffset);
            itemOffset = VersionPdu2.INSTANCE.write(_output, itemOffset);
            // primaryLength is the body length plus the 20-byte header written next; trailerLength
            // 4 counts the four items written above.
            config.settings.primaryLength = 0 + itemOffset + 20;
            config.settings.attributeLength = 0;
            config.settings.trailerLength = 4;
            itemOffset = config.settings.writeTo(_output, itemOffset);
            // itemOffset now covers the whole PDU with its header, so it serves as both
            // Content-Length and the number of bytes to send.
            int contentLength = 0 + itemOffset;
            request.setHeader("Content-Length", String.valueOf(contentLength));
            this.connection.sendRequestHeader(request);
            this.connection.flush();
            OutputStream outputStream = this.connection.getSocket().getOutputStream();
            // The PDU fills the last itemOffset bytes of the backing array. For example, with
            // capacity 64 and 44 bytes written, the write starts at index 20.
            outputStream.write(_output.buffer.array(), _output.buffer.capacity() - itemOffset, contentLength);
            outputStream.flush();

            HttpResponse response = this.connection.receiveResponseHeader();
            // Any status other than 200 aborts before any RTS parsing.
            if (response.getStatusLine().getStatusCode() != 200)
                throw new IOException(
                        "OUT channel request failed: " + response.getStatusLine());
            else {
                // RTS PDUs that came with the header are in the connection's buffer: read on through the entity
                this.connection.receiveResponseEntity(response);
                this.inputStream = response.getEntity().getContent();
            }

            RtsHeader header = new RtsHeader();
            header.readFrom(this.inputStream);

            // First reply PDU: it must have no flags and exactly one command, a type-2 command
            // whose value becomes protocolVersion.
            if (header.attributeLength != 0) {
                throw new RpcException(
                        "CONN/A3 RTS PDU has incorrect flags: " + header.attributeLength);
            }
            if (header.trailerLength != 1) {
                throw new RpcException(
                        "CONN/C2 RTS PDU has incorrect number of commands: "
                                + header.trailerLength);
            }

            // Each command starts with a 4-byte little-endian type. The cast below relies on
            // create returning an Int32Element for type 2.
            RtsCommand cmd = RtsCommand
                    .create((int) BcDecoderFactory.readLittleEndian(
                            this.inputStream, 4));
            if (cmd.getType() != 2) {
                throw new RpcException(
                        "CONN/C2 RTS PDU does not contain an expected Verssion command");
            }
            cmd.read(this.inputStream);
            this.protocolVersion = ((Int32Element) cmd).value;

            header = new RtsHeader();
            header.readFrom(this.inputStream);

            // Second reply PDU: no flags and exactly three commands, read in the fixed type order
            // 6, 0, 2.
            if (header.attributeLength != 0) {
                throw new RpcException(
                        "CONN/C2 RTS PDU has incorrect flags: "
                                + header.attributeLength);
            }
            if (header.trailerLength != 3) {
                throw new RpcException(
                        "CONN/C2 RTS PDU has incorrect number of commands: "
                                + header.trailerLength);
            }

            cmd = RtsCommand.create((int) BcDecoderFactory.readLittleEndian(
                    this.inputStream, 4));
            if (cmd.getType() != 6) {
                throw new RpcException(
                        "CONN/C2 RTS PDU does not contain an expected Verssion command");
            }
            // The type-6 command is read only to advance the stream; its value is not kept.
            cmd.read(this.inputStream);

            cmd = RtsCommand.create((int) BcDecoderFactory.readLittleEndian(
                    this.inputStream, 4));
            if (cmd.getType() != 0) {
                throw new RpcException(
                        "CONN/C2 RTS PDU does not contain an expected ReceiveWindowSize command");
            }
            cmd.read(this.inputStream);

            // The peer's window value becomes both windowLimit and availableWindow of the
            // transport's current IN channel.
            IntRecord2 windowSize = (IntRecord2) cmd;
            RpcInChannel inChannel = this.transport.currentChannel;
            int windowSizeValue = windowSize.value;
            inChannel.windowLimit = windowSizeValue;
            inChannel.availableWindow = windowSizeValue;

            cmd = RtsCommand.create((int) BcDecoderFactory.readLittleEndian(
                    this.inputStream, 4));
            if (cmd.getType() != 2) {
                throw new RpcException(
                        "CONN/C2 RTS PDU does not contain an expected ConnectionTimeout command");
            }
            cmd.read(this.inputStream);

            Int32Element keepAliveInt = (Int32Element) cmd;
            // The closing type-2 value is stored in the IN channel's receiveWindow field.
            this.transport.currentChannel.receiveWindow = keepAliveInt.value;
            // This is reached only if every check above passed; if any step throws, connect starts
            // no worker.
            this.worker = new OriginalThread(this);
            this.worker.start();
        } catch (HttpException e) {
            StringWriter w = new StringWriter();
            e.printStackTrace(new PrintWriter(w));
            throw new IOException(w.toString());
        }
    }

    /**
     * Returns at once. The new thread opens a fresh connection for the successor id and then runs
     * receiveLoop on it. The worker field is replaced without stopping any previous thread.
     */
    final void replaceChannel(UUID uuid) {
        this.worker = new SuccessorThread(this, uuid);
        this.worker.start();
    }

    /**
     * Runs on a worker thread until the ring buffer closes. Byte 2 of each 10-byte header is the
     * PDU type, and bytes 8-9 hold the little-endian fragment length. For example, 0x48 0x00 gives
     * 72, so 62 body bytes follow.
     */
    final void receiveLoop() {
        try {
            ByteRingBuffer.CopySink sink = this.ringBuffer.new CopySink();
            ByteRingBuffer.StreamPump pump = this.ringBuffer.new StreamPump(this.inputStream);
            byte[] header = null;
            while (!this.ringBuffer.isClosed()) {
                int n;
                // After the first PDU the same 10-byte array is reused for every header.
                if (header == null || header.length < 10)
                    header = new byte[10];
                int chunkRemaining = 10;
                // Short reads are repeated until all 10 bytes arrive or the buffer gets closed.
                while (chunkRemaining > 0 && !this.ringBuffer.isClosed()) {
                    n = this.inputStream.read(header, header.length - chunkRemaining, chunkRemaining);
                    if (n < 0) {
                        // End of stream: mark the ring buffer closed and wake up waiting readers.
                        ByteRingBuffer closingBuffer = this.ringBuffer;
                        synchronized (closingBuffer.lock) {
                            closingBuffer.closed = true;
                            closingBuffer.lock.notifyAll();
                        }
                        // continue re-checks the loop condition, which now fails because the
                        // buffer is closed.
                        continue;
                    }
                    chunkRemaining -= n;
                }
                // A close during the header read drops the partial header and ends the loop.
                if (this.ringBuffer.isClosed()) break;
                int pduType = header[2] & 0xff;
                int fragLength = (header[8] & 0xff) | ((header[9] & 0xff) << 8);
                if (pduType != 20) {
                    // A length below 10 would give a negative body count.
                    if (fragLength < 10)
                        throw new IOException("Invalid PDU fragment length: " + fragLength);
                    // The header bytes enter the ring buffer through sink, then the body is pumped
                    // straight from the stream, so readers receive the whole fragment in order.
                    sink.source = header;
                    sink.offset = 0;
                    this.ringBuffer.transferTo(sink, 10);
                    this.ringBuffer.transferTo(pump, fragLength - 10);
                    if (this.ringBuffer.isClosed()) break;
                } else {
                    // RTS PDUs are handled by the transport instead of being queued.
                    PrefixedInputStream prefixed = new PrefixedInputStream(header, this.inputStream);
                    this.transport.dispatchPdu(prefixed, this);
                }
            }
        } catch (IOException e) {
            // IO errors go to the transport's listener only if one is set; finally closes the
            // connection on every exit path.
            if (this.transport.errorListener != null)
                this.transport.errorListener.onError(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            try {
                this.connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies one PDU from ringBuffer into the buffer's backing array, advancing its position. It
     * returns 0 when the PDU is complete and -1 once the ring buffer reports end. The position
     * must be 0 on entry, because the length is taken from array indexes 8 and 9.
     */
    public final int readPdu(ByteBuffer buffer) throws RpcException, InterruptedException {
        int[] flowReadOut = new int[1];
        int[] totalReadOut = new int[1];
        int n;
        // The 10-byte header may arrive over several reads.
        for (int remaining = 10; remaining > 0; remaining -= n) {
            n = this.ringBuffer.read(buffer.array(), buffer.position(), remaining, flowReadOut, totalReadOut);
            if (n < 0) return -1;
            buffer.position(buffer.position() + n);
        }
        int fragLength = (buffer.array()[8] & 0xff) | ((buffer.array()[9] & 0xff) << 8);
        int bodyRemaining = fragLength - 10;
        // The body must fit in the buffer's remaining space. For example, fragLength 72 needs 62
        // bytes after the header.
        if (bodyRemaining < 0 || bodyRemaining > buffer.remaining())
            throw new RpcException("Invalid PDU fragment length: " + fragLength);
        while (bodyRemaining > 0) {
            n = this.ringBuffer.read(buffer.array(), buffer.position(), bodyRemaining, flowReadOut, totalReadOut);
            if (n < 0) return -1;
            buffer.position(buffer.position() + n);
            bodyRemaining -= n;
        }
        // When flowReadOut goes above 16384, an ack carrying flowReadOut and totalReadOut is put
        // on the transport's write queue. If the transport is detached, this throws instead.
        if (flowReadOut[0] > this.chunkSize) {
            FlowControlAckWithDestinationPdu ack = new FlowControlAckWithDestinationPdu(
                    this.id, flowReadOut[0], totalReadOut[0]);
            HttpRpcTransport rpcTransport = this.transport;
            if (rpcTransport.attached)
                rpcTransport.writeQueue.put(ack);
            else
                throw new RpcException("Transport not attached.");
        }
        return 0;
    }

    /**
     * Worker started by connect. It holds the channel only through a weak reference and resolves
     * it once, when run begins.
     */
    static final class OriginalThread extends Thread {
        private WeakReference<RpcOutChannel> channelRef;

        OriginalThread(RpcOutChannel channel) {
            super("OUT Channel Original Thread");
            this.channelRef = new WeakReference<>(channel);
        }

        @Override
        public final void run() {
            this.channelRef.get().receiveLoop();
        }
    }

    static final class SuccessorThread extends Thread {
        private WeakReference<RpcOutChannel> channelRef;
        private UUID successorId;

        /**
         * Closes the ring buffer under its lock and wakes every thread waiting on that lock. It
         * then reports the error, wrapping non-IO throwables in an IOException.
         */
        private static void fail(RpcOutChannel channel, Throwable e) {
            e.printStackTrace();
            ByteRingBuffer closingBuffer = channel.ringBuffer;
            synchronized (closingBuffer.lock) {
                closingBuffer.closed = true;
                closingBuffer.lock.notifyAll();
            }
            if (channel.transport.errorListener != null)
                channel.transport.errorListener.onError(
                        e instanceof IOException ? (IOException) e : new IOException(e));
        }

        SuccessorThread(RpcOutChannel channel, UUID uuid) {
            super("OUT Channel Successor Thread");
            this.channelRef = new WeakReference<>(channel);
            this.successorId = uuid;
        }

        /**
         * Repeats the connect request for a successor channel. The body carries the client
         * connection id, the successor id, this channel's id and a 32768 window. No reply PDUs are
         * checked before receiveLoop takes over the new stream.
         */
        @Override
        public final void run() {
            RpcOutChannel channel = this.channelRef.get();
            try {
                BasicHttpRequest request = channel.buildOutRequest();
                channel.connectionOperator.openConnection(
                        channel.connection, channel.host, null, channel.httpContext, channel.params);
                channel.sendAuthenticated(request);
                GrowableByteBuffer _output = new GrowableByteBuffer();
                ChannelSetup setup = new ChannelSetup(channel.connectionId, this.successorId, channel.id);
                // The five items are written in reverse, matching trailerLength 5; attributeLength
                // 4 is the flags value.
                int itemOffset = setup.receiveWindow.write(_output, 0);
                itemOffset = setup.tertiaryContext.write(_output, itemOffset);
                itemOffset = setup.secondaryContext.write(_output, itemOffset);
                itemOffset = setup.primaryContext.write(_output, itemOffset);
                itemOffset = VersionPdu2.INSTANCE.write(_output, itemOffset);
                setup.header.primaryLength = 0 + itemOffset + 20;
                setup.header.attributeLength = 4;
                setup.header.trailerLength = 5;
                itemOffset = setup.header.writeTo(_output, itemOffset);
                int c = 0 + itemOffset;
                // The header announces 120 bytes while the write below sends c bytes, so this PDU
                // must encode to exactly 120 bytes.
                request.setHeader("Content-Length", "120");
                channel.connection.sendRequestHeader(request);
                channel.connection.flush();
                // Unlike connect, this keeps the socket stream in the outputStream field.
                channel.outputStream = channel.connection.getSocket().getOutputStream();
                channel.outputStream.write(_output.buffer.array(), _output.buffer.capacity() - itemOffset, c);
                channel.outputStream.flush();
                HttpResponse response = channel.connection.receiveResponseHeader();
                if (response.getStatusLine().getStatusCode() != 200)
                    throw new IOException(
                            "Replacement OUT channel request failed: " + response.getStatusLine());
                // RTS PDUs that came with the header are in the connection's buffer: read on through the entity
                channel.connection.receiveResponseEntity(response);
                channel.inputStream = response.getEntity().getContent();
                // receiveLoop runs on this thread and closes the connection when it ends; the
                // finally block below closes it a second time.
                channel.receiveLoop();
            } catch (HttpException e) {
                fail(channel, e);
            } catch (IOException e) {
                fail(channel, e);
            } catch (RdplibException e) {
                fail(channel, e);
            } finally {
                try {
                    channel.connection.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
