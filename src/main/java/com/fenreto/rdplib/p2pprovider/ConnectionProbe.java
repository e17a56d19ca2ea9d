/*
 * Runs a native reachability probe for one host and port and reports its outcome through shared
 * signal flags. The caller builds ProbeSignals, constructs the probe (which creates the native
 * handle), calls start, then waits on the signal lock until connected or closed is set, and
 * finally calls shutdown. WeakReferenceProxy sets the flags under that lock and wakes every
 * waiter; finalize destroys the handle.
 */
package com.fenreto.rdplib.p2pprovider;

import java.lang.ref.WeakReference;

public class ConnectionProbe {

    /**
     * The one-element arrays let the waiter and the proxy share mutable booleans; the waiter reads
     * slot 0 after each wake-up.
     */
    public static final class ProbeSignals {

        Object lock;
        boolean[] connected;
        boolean[] closed;

        ProbeSignals(Object lock, boolean[] connected, boolean[] closed) {
            super();
            this.lock = lock;
            this.connected = connected;
            this.closed = closed;
        }

    }

    public static class WeakReferenceProxy {

        private WeakReference<ConnectionProbe> probeRef;

        WeakReferenceProxy(ConnectionProbe obj) {
            probeRef = new WeakReference<ConnectionProbe>(obj);
        }

        /**
         * Sets connected and wakes all waiters; does nothing once the probe has been collected.
         */
        @SuppressWarnings("unused")
        public void onConnected() {
            ConnectionProbe probe = probeRef.get();
            if (probe == null) {
                return; // object disposed
            }
            ProbeSignals signals = probe.signals;
            synchronized (signals.lock) {
                signals.connected[0] = true;
                signals.lock.notifyAll();
            }
        }

        /**
         * reasonCode is not used: any close, for whatever reason, sets the same flag.
         */
        @SuppressWarnings("unused")
        public void onClosed(int reasonCode) {
            ConnectionProbe probe = probeRef.get();
            if (probe == null) {
                return; // object disposed
            }
            ProbeSignals signals = probe.signals;
            synchronized (signals.lock) {
                signals.closed[0] = true;
                signals.lock.notifyAll();
            }
        }

    }

    /**
     * Native probe handle; start and shutdown must be passed this value.
     */
    final long handle;
    private final ProbeSignals signals;

    public WeakReferenceProxy createWeakReferenceProxy() {
        return new WeakReferenceProxy(this);
    }

    public ConnectionProbe(String host, int port, ProbeSignals signals) {
        super();
        this.signals = signals;

        handle = create(host, port);
    }

    native void start(long handle);

    native void shutdown(long handle);

    private native long create(String host, int port);

    private native void destroy(long handle);

    @Override
    protected void finalize() throws Throwable {
        try {
            destroy(handle);
        } finally {
            super.finalize();
        }
    }

}
