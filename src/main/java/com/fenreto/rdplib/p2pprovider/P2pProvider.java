/*
 * Keeps a native provider handle, a table of known servers keyed by id, and a list of listeners.
 * WeakReferenceProxy applies server arrivals, updates, departures and state changes to that table
 * and notifies every listener, all while holding the listeners lock, which therefore guards both
 * collections. probeXmppPort is a standalone helper that uses ConnectionProbe to decide whether a
 * given address should be switched to port 443.
 */
package com.fenreto.rdplib.p2pprovider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import unnamed.XmppAddress;

public class P2pProvider {

    /**
     * Plain record of one server; the table keys it by serverId.
     */
    public static final class ServerInfo {

        public String serverId, serverName, serverHost;
        public int serverPort;

        public ServerInfo(String serverId, String serverName, String serverHost, int serverPort) {
            this.serverId = serverId;
            this.serverName = serverName;
            this.serverHost = serverHost;
            this.serverPort = serverPort;
        }
    }

    public static final class ConnectionState {

        public final int code;
        public final String message;

        ConnectionState(int code, String message) {
            this.code = code;
            this.message = message;
        }

    }

    public static interface Listener {

        void onServerArrived();

        void onServerUpdated();

        void onServerDeparted();

        /**
         * Receives a fresh ConnectionState object for each listener on every state report.
         */
        void onStateChanged2(ConnectionState state);
    }

    public static class WeakReferenceProxy {

        private WeakReference<P2pProvider> providerRef;

        WeakReferenceProxy(P2pProvider obj) {
            providerRef = new WeakReference<P2pProvider>(obj);
        }

        public void onStateChanged(int stateCode, String desc) {
            P2pProvider provider = providerRef.get();
            if (provider == null) {
                return; // object disposed
            }
            // Any state report empties the server table, whatever the code; servers must arrive
            // again to be listed.
            synchronized (provider.listeners) {
                provider.servers.clear();
                for (Listener listener : provider.listeners) {
                    listener.onStateChanged2(new ConnectionState(stateCode, desc));
                }
            }
        }

        public void onServerArrival(String id, String name, String host, int port) {
            P2pProvider provider = providerRef.get();
            if (provider == null) {
                return; // object disposed
            }
            ServerInfo srv = new ServerInfo(id, name, host, port);
            synchronized (provider.listeners) {
                // put replaces any entry with the same id, so arrival and update differ only in
                // which listener method is called.
                provider.servers.put(srv.serverId, srv);
                for (Listener listener : provider.listeners) {
                    listener.onServerArrived();
                }
            }
        }

        public void onServerUpdate(String id, String name, String host, int port) {
            P2pProvider provider = providerRef.get();
            if (provider == null) {
                return; // object disposed
            }
            ServerInfo srv = new ServerInfo(id, name, host, port);
            synchronized (provider.listeners) {
                provider.servers.put(srv.serverId, srv);
                for (Listener listener : provider.listeners) {
                    listener.onServerUpdated();
                }
            }
        }

        public void onServerDeparture(String id) {
            P2pProvider provider = providerRef.get();
            if (provider == null) {
                return; // object disposed
            }
            synchronized (provider.listeners) {
                // Removing an id that is not present leaves the table as it was, but listeners are
                // still notified.
                provider.servers.remove(id);
                for (Listener listener : provider.listeners) {
                    listener.onServerDeparted();
                }
            }
        }
    }

    public WeakReferenceProxy createWeakReferenceProxy() {
        return new WeakReferenceProxy(this);
    }

    /**
     * Raw map from serverId to ServerInfo; read it under the listeners lock, since the proxy
     * changes it under that lock.
     */
    public final HashMap servers = new HashMap();
    public final long handle;

    public final ArrayList<Listener> listeners;

    public P2pProvider() {
        super();
        handle = create();
        listeners = new ArrayList<Listener>();
    }

    /**
     * Result is "android-client-" followed by a random UUID in its 36-character text form.
     */
    public static String generateClientId() {
        StringBuilder sb = new StringBuilder();
        sb.append("android-client-").append(UUID.randomUUID().toString());
        return sb.toString();
    }

    /**
     * Only an address on port 5222 is probed. The deadline is now plus 10000 ms and the loop waits
     * at most 1000 ms per pass, so a silent probe ends about ten to eleven seconds later. A
     * timeout is recorded as closed; if closed was set, the passed object's port is changed in
     * place to 443, otherwise it is left at 5222.
     */
    public static void probeXmppPort(XmppAddress connectedAddress) {
        if (connectedAddress.port == 5222) {
            Object lock = new Object();
            boolean[] connResult = new boolean[]{false};
            boolean[] endResult = new boolean[]{false};
            ConnectionProbe probe = new ConnectionProbe(connectedAddress.host,
                    connectedAddress.port, new ConnectionProbe.ProbeSignals(lock,
                            connResult, endResult));

            long timeout_ms = 10000;

            probe.start(probe.handle);
            timeout_ms += System.currentTimeMillis();

            synchronized (lock) {
                try {
                    while (connResult[0] == false && endResult[0] == false) {
                        if (System.currentTimeMillis() > timeout_ms) {
                            endResult[0] = true;
                            break;
                        }
                        // The bounded wait makes the deadline check run at least once a second
                        // even when no signal arrives.
                        lock.wait(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return;
                } finally {
                    // Runs on every exit from the wait, including the interrupt path.
                    probe.shutdown(probe.handle);
                }
            }

            if (endResult[0] == true) {
                connectedAddress.port = 443;
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            destroy(handle);
        } finally {
            super.finalize();
        }
    }

    public native void connect(long handle, String server, int port, String login,
            String password, String clientId, boolean ignoreBadCertificate);

    public native void disconnect(long handle);

    private native long create();

    private native void destroy(long handle);
}
