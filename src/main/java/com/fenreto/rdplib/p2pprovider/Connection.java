/*
 * Wraps a native connection, created from the owning provider's native handle, together with an
 * input stream object, an output stream object and a list of pending requests. Each native method
 * takes the handle explicitly. Read, write and state results are delivered by calling
 * WeakReferenceProxy, whose methods write into fields of the stream objects or requests while
 * holding their locks, then wake the threads waiting on those locks. The native handle is released
 * in finalize.
 */
package com.fenreto.rdplib.p2pprovider;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ConnectionInputStream;
import unnamed.ConnectionOutputStream;
import unnamed.P2pTransport;

public class Connection {

    /**
     * One waiter for a state change: the caller keeps the same lock and one-element arrays, so it
     * can read slot 0 of each array once it is woken.
     */
    public static final class PendingRequest {

        private P2pTransport request;
        public Object lock;
        public int[] resultCodes;
        public String[] resultMessages;

        public PendingRequest(P2pTransport request, Object lock, int[] resultCodes, String[] resultMessages) {
            this.request = request;
            this.lock = lock;
            this.resultCodes = resultCodes;
            this.resultMessages = resultMessages;
        }
    }

    private P2pProvider provider;
    public final long handle;
    /**
     * Last state code reported through the proxy; only the proxy writes it, and code 2 is treated
     * as closed.
     */
    int state = 0;
    /**
     * Also used as the monitor for registering requests; onStateChanged holds it while notifying
     * every entry.
     */
    public final ArrayList<PendingRequest> pendingRequests;

    public ConnectionInputStream readChannel;
    public ConnectionOutputStream writeChannel;

    /**
     * Holds the Connection only weakly, so holding a proxy does not keep it alive; once it has
     * been collected, every callback returns without effect.
     */
    public static class WeakReferenceProxy {

        private WeakReference<Connection> connectionRef;

        WeakReferenceProxy(Connection obj) {
            connectionRef = new WeakReference<Connection>(obj);
        }

        public void onStateChanged(int stateCode, String desc) {
            boolean changed;

            Connection conn = connectionRef.get();
            if (conn == null) {
                return; // object disposed
            }
            // Closing is done only on a transition into state 2, so a repeated report of 2 does
            // not close the streams again.
            if (conn.state != stateCode) {
                changed = true;
            } else {
                changed = false;
            }

            conn.state = stateCode;

            if (changed && conn.state == 2) // connection closed
            {
                ConnectionInputStream in = conn.readChannel;
                // notify wakes one thread per stream; a blocked reader or writer sees closed set
                // when it re-checks its condition.
                synchronized (in.lock) {
                    in.closed = true;
                    in.lock.notify();
                }
                ConnectionOutputStream out = conn.writeChannel;
                synchronized (out.lock) {
                    out.closed = true;
                    out.lock.notify();
                }
            }

            // Every pending request gets the code and description on each report, even when the
            // state did not change.
            synchronized (conn.pendingRequests) {
                for (PendingRequest pr : conn.pendingRequests) {
                    synchronized (pr.lock) {
                        pr.resultCodes[0] = stateCode;
                        pr.resultMessages[0] = desc;
                        pr.lock.notifyAll();
                    }
                }
            }
        }

        public void onStreamReadResult(final byte[] data, final int count, final int errorCode) {
            Connection conn = connectionRef.get();
            if (conn == null) {
                return; // object disposed
            }
            ConnectionInputStream in = conn.readChannel;
            synchronized (in.lock) {
                in.dataReady = true;
                // The error code is stored in every case; bytes are copied only on success, count
                // bytes into buffer starting at bufferOffset, so the reader must have sized buffer
                // to hold them.
                if ((in.errorCode = errorCode) == 0) {
                    in.bytesRead = count;
                    System.arraycopy(data, 0, in.buffer, in.bufferOffset, in.bytesRead);
                }
                in.lock.notify();
            }
        }

        public void onStreamWriteResult(final int errorCode) {
            Connection conn = connectionRef.get();
            if (conn == null) {
                return; // object disposed
            }
            ConnectionOutputStream out = conn.writeChannel;
            synchronized (out.lock) {
                // writeDone tells the waiting writer that this result belongs to its request;
                // errorCode 0 is the only value without an error.
                out.writeDone = true;
                out.errorCode = errorCode;
                out.lock.notify();
            }
        }
    }

    public WeakReferenceProxy createWeakReferenceProxy() {
        return new WeakReferenceProxy(this);
    }

    public Connection(P2pProvider provider) throws IOException {
        this.provider = provider;
        // A zero handle means the native side could not create the connection, so construction
        // fails before any stream or list exists.
        handle = create(provider.handle);
        if (handle == 0) {
            throw new IOException("Unable to initiate connection because XMPP server connection is closed.");
        }
        pendingRequests = new ArrayList<PendingRequest>();
        readChannel = new ConnectionInputStream(this);
        writeChannel = new ConnectionOutputStream(this);
    }

    public native void connect(long handle, String host, int port);

    public native void disconnect(long handle);

    public native void streamRead(long handle, int size);

    public native void streamWrite(long handle, byte[] in, int offset, int size);

    private native long create(long handle);

    private native void destroy(long handle);

    public native String getHostname(long handle);

    public native int getPortNumber(long handle);

    /**
     * Frees the native object when the Connection is collected; super.finalize runs even if
     * destroy throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            destroy(handle);
        } finally {
            super.finalize();
        }
    }
}
