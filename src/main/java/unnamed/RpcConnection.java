/*
 * Runs an RPC client session over a transport, using the authenticator's negotiate/challenge
 * exchange before any request. The first call starts the receive thread, sends an initial PDU
 * carrying the negotiate message, and then handles queued replies until bind() processes the
 * challenge and sets authenticated. Each call serializes its request and splits it into fragments
 * that fit the fragment size. It then either waits on responseQueue, or registers a ByteSink2 to
 * which the receive thread hands matching PDUs. The receive thread and callers share responseQueue
 * and pendingCallbacks.
 */
package unnamed;

import com.fenreto.rpc.RpcException;
import com.fenreto.rpc.RpcFaultException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

public final class RpcConnection
{
    /**
     * Set by bind() once the challenge has been processed; call() loops over handshake replies
     * until it is true.
     */
    public boolean authenticated;
    /**
     * Maps a call number to the ByteSink2 that receives that call's replies. Access is
     * synchronized on the map itself, because the receive thread reads it concurrently.
     */
    final HashMap pendingCallbacks;
    HttpRpcTransport transport;
    /**
     * The receive thread puts replies with no registered sink here, and call() takes them.
     */
    volatile LinkedBlockingQueue<RpcPdu> responseQueue;
    private final String userName;
    private final String domainName;
    private final String password;
    private final String workstationName;
    public final NtlmV2Context authenticator;
    final TsgErrorForwarder2 errorListener;
    final RpcBuffer receiveBuffer;
    private final RpcBuffer sendBuffer;
    private final RpcBuffer requestBuffer;
    RpcBuffer rawBuffer;
    /**
     * Starts at 4088 and is replaced by the server's value in bind(). call() subtracts 52 from it
     * to get each fragment's payload size.
     */
    private int maxFragmentSize;
    private SectionBlock credentials;
    /**
     * Pre-incremented by each call to give its request a number. Replies carry that number back in
     * header.contextId.
     */
    private int messageCount;
    /**
     * Incremented when the handshake starts and sent in the initial PDU. bind() requires the
     * server's trailer contextId to match it.
     */
    private int callId;
    private int authType;
    private int authLevel;
    public final ReceiveThread receiveThread;

    public RpcConnection(final GuidFlags guidFlags, final HttpRpcTransport transport, final String userName, final String domainName, final String password, final String workstationName, final TsgErrorForwarder2 errorListener) {
        this.responseQueue = new LinkedBlockingQueue<RpcPdu>();
        this.callId = 0;
        this.maxFragmentSize = 4088;
        this.messageCount = 0;
        this.authType = 10;
        this.authLevel = 5;
        this.credentials = new SectionBlock(guidFlags);
        this.pendingCallbacks = new HashMap();
        this.transport = transport;
        this.userName = userName;
        this.domainName = domainName;
        this.password = password;
        this.workstationName = workstationName;
        this.authenticator = new NtlmV2Context();
        this.errorListener = errorListener;
        // bind() rejects a server whose destPort value exceeds this buffer's capacity, and the
        // same capacity is passed to the initial PDU.
        this.receiveBuffer = new RpcBuffer(4088, 1);
        // All three buffers use little-endian order, so multi-byte fields are read and written low
        // byte first.
        this.receiveBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.sendBuffer = new RpcBuffer(128, 128);
        this.sendBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.requestBuffer = new RpcBuffer(this.maxFragmentSize, 128);
        this.requestBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.receiveThread = new ReceiveThread(this);
    }

    /**
     * Performs one request, authenticating first if needed, and then sends the request in
     * fragments. With a null byteSink, it blocks until an acceptable reply arrives. With a sink,
     * it returns after sending, and replies reach the sink through the receive thread.
     */
    public final void call(final IndexedValue indexedValue, final ByteSink2 byteSink) throws RpcFaultException, IOException, InterruptedException {
        if (!this.authenticated) {
            // The receive thread must be running before the first PDU goes out, so that the
            // server's reply lands in responseQueue.
            this.receiveThread.start();
            final byte[] authBytes = this.authenticator.createNegotiateMessage(1611137040, null, null);
            final int messageCount = this.messageCount;
            final int newCallId = this.callId + 1;
            this.callId = newCallId;
            new CryptoBlock(messageCount, newCallId, authBytes, new SectionBlock[] { this.credentials }, this.maxFragmentSize, this.receiveBuffer.buffer.capacity()).encode(this.sendBuffer);
            ((Buffer) this.sendBuffer.buffer).flip();
            this.transport.write(this.sendBuffer.buffer);
            while (!this.authenticated) {
                // Each reply is handled through handleRequest, and a non-null result is a PDU to
                // send back. The loop exits once bind() has set authenticated.
                final RpcPdu pdu = this.responseQueue.take().handleRequest(this);
                if (pdu != null) {
                    ((Buffer) this.sendBuffer.buffer).clear();
                    pdu.encode(this.sendBuffer);
                    ((Buffer) this.sendBuffer.buffer).flip();
                    this.transport.write(this.sendBuffer.buffer);
                }
            }
        }
        ((Buffer) this.requestBuffer.buffer).clear();
        indexedValue.write(this.requestBuffer);
        // The backing array holds the whole buffer, but only the bytes before position are the
        // serialized request.
        final byte[] requestBytes = this.requestBuffer.buffer.array();
        final int position = this.requestBuffer.buffer.position();
        int i = 0;
        final int callNumber = ++this.messageCount;
        // Payload per fragment is the fragment size minus 52. With 4088 that is 4036, so a
        // 10000-byte request goes out as 4036 + 4036 + 1928.
        final int maxChunk = this.maxFragmentSize - 52;
        // The sink is registered before any fragment is sent, so the receive thread can route even
        // an early reply to it.
        if (byteSink != null) {
            synchronized (this.pendingCallbacks) {
                this.pendingCallbacks.put(callNumber, byteSink);
            }
        }
        // Split the request so that every PDU fits into the negotiated fragment size.
        do {
            // The do-while always sends at least one fragment, so an empty request still goes out
            // once, flagged as both first and last.
            final int min = Math.min(position - i, maxChunk);
            final EncryptedPdu fragment = new EncryptedPdu(i == 0, i + min == position, callNumber, this.callId, this.authenticator, position, indexedValue.getIndex(), requestBytes, i, min);
            i += min;
            ((Buffer) this.sendBuffer.buffer).clear();
            fragment.encode(this.sendBuffer);
            ((Buffer) this.sendBuffer.buffer).flip();
            this.transport.write(this.sendBuffer.buffer);
        } while (i < position);
        // Without a sink, replies are taken until isAcceptable returns true. A reply whose
        // contextId differs from this call number throws.
        if (byteSink == null) {
            RpcPdu response;
            do {
                final RpcPdu received = response = this.responseQueue.take();
                if (callNumber != received.header.contextId) {
                    throw new RuntimeException();
                }
            } while (!response.isAcceptable(this, indexedValue));
        }
    }

    /**
     * Handles the server's reply to the initial PDU. It requires flag 0x10, adopts the server's
     * fragment size, and checks that every presentation context has result 0. It also requires the
     * trailer's fields to equal callId, 10 and 5. It then feeds the challenge to the authenticator
     * and returns a PDU carrying the response, marking the connection authenticated.
     */
    public final ByteArrayBlock bind(final ReadBlock readBlock) throws RpcException {
        if ((readBlock.header.packetFlags & 0x10) == 0x0) {
            throw new RpcException("The RPC server does not support concurrent multiplexing of a single connection");
        }
        // The sourcePort value becomes the fragment size that call() uses for later requests.
        this.maxFragmentSize = readBlock.sourcePort;
        if (readBlock.destPort > this.receiveBuffer.buffer.capacity()) {
            throw new RuntimeException();
        }
        // An empty context list is rejected here, because the loop below would pass it.
        if (readBlock.trailer2.contexts.length == 0) {
            throw new RuntimeException();
        }
        for (final PduBlock pduBlock : readBlock.trailer2.contexts) {
            if (pduBlock.type != 0) {
                throw new RpcException("RPC presentation context is not accepted, resut=" + pduBlock.type + ", reason=" + pduBlock.length);
            }
        }
        if (readBlock.trailer.contextId != this.callId) {
            throw new RpcException("RPC server return unexpected authentication context id: " + readBlock.trailer.contextId);
        }
        if (readBlock.trailer.syntaxVersion != 10) {
            throw new RpcException("RPC server return unexpected authentication type: " + readBlock.trailer.syntaxVersion);
        }
        if (readBlock.trailer.ndrMajor != 5) {
            throw new RpcException("RPC server return unexpected authentication level: " + readBlock.trailer.ndrMajor);
        }
        byte[] processChallenge;
        try {
            // The checked exceptions from challenge processing are rethrown as unchecked
            // RuntimeExceptions.
            processChallenge = this.authenticator.processChallenge(readBlock.data, this.userName, this.domainName, this.password, this.workstationName);
        }
        catch (InvalidKeyException ex) {
            throw new RuntimeException(ex);
        }
        catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
        catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
        // Built with the current messageCount and callId before authenticated is set.
        final ByteArrayBlock byteArrayBlock = new ByteArrayBlock(this.messageCount, this.callId, processChallenge);
        this.authenticated = true;
        return byteArrayBlock;
    }

    @Override
    protected final void finalize() throws Throwable {
        // Interrupts the receive thread and joins it, retrying the join whenever the waiting
        // thread is interrupted. super.finalize runs on both the normal and the failing path.
        this.receiveThread.interrupt();
        boolean retry = true;
        while (retry) {
            try {
                try {
                    this.receiveThread.join();
                    retry = false;
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            catch (Throwable t) {
                super.finalize();
                throw t;
            }
        }
        super.finalize();
    }

    /**
     * Reads PDUs from the transport in a loop and routes each one to its registered sink or to
     * responseQueue. It stops on an I/O, security or interrupt exception.
     */
    public static final class ReceiveThread extends Thread
    {
        /**
         * A weak reference, so the thread alone does not keep the connection reachable. It is
         * dereferenced once, when run starts.
         */
        private final WeakReference<RpcConnection> owner;

        ReceiveThread(final RpcConnection referent) {
            super("RPC Runtime Receinving Thread");
            this.owner = new WeakReference<RpcConnection>(referent);
        }

        @Override
        public final void run() {
            if (AppGlobals.debugEnabled) {
                System.out.println("Starting RPC Runtime Receinving Thread");
            }
            final RpcConnection rpcConnection = this.owner.get();
            try {
                while (true) {
                    // read appends to receiveBuffer. flip exposes the received bytes for parsing
                    // and verification, and compact then keeps any leftover bytes for the next
                    // read.
                    rpcConnection.transport.read(rpcConnection.receiveBuffer.buffer);
                    ((Buffer) rpcConnection.receiveBuffer.buffer).flip();
                    final RpcPdu pdu = RpcPdu.readPdu(rpcConnection.receiveBuffer, rpcConnection.authenticator);
                    pdu.verifyAndDecode(rpcConnection.receiveBuffer);
                    rpcConnection.receiveBuffer.buffer.compact();
                    ByteSink2 byteSink;
                    synchronized (rpcConnection.pendingCallbacks) {
                        // The reply's header.contextId is the call number that call() used as the
                        // key.
                        byteSink = (ByteSink2) rpcConnection.pendingCallbacks.get(pdu.header.contextId);
                    }
                    if (byteSink != null) {
                        pdu.dispatch(rpcConnection, byteSink);
                    }
                    else {
                        rpcConnection.responseQueue.put(pdu);
                    }
                }
            }
            catch (IOException ex) {
                // I/O and security failures go to the error listener when one is set. An interrupt
                // ends the loop without notifying it.
                if (rpcConnection.errorListener != null) {
                    rpcConnection.errorListener.onError(ex);
                }
                if (AppGlobals.debugEnabled) {
                    ex.printStackTrace(System.out);
                }
            }
            catch (GeneralSecurityException ex) {
                if (rpcConnection.errorListener != null) {
                    rpcConnection.errorListener.onError(ex);
                }
                if (AppGlobals.debugEnabled) {
                    ex.printStackTrace(System.out);
                }
            }
            catch (InterruptedException ex) {
                if (AppGlobals.debugEnabled) {
                    ex.printStackTrace(System.out);
                }
            }
            if (AppGlobals.debugEnabled) {
                System.out.println("Finishing RPC Runtime Receinving Thread");
            }
        }
    }
}
