/*
 * Tries the owner's addresses in order on a new socket each time and stops at the first successful
 * connect, returning null then, or the last IOException when all fail; an empty list returns null
 * with no socket made.
 */
package unnamed;

import com.fenreto.rdplib.NetworkAddress;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

final class SocketConnector implements Callable {
    private SocketTransport owner;

    SocketConnector(SocketTransport socket) {
        owner = socket;
    }

    @Override
    public final Object call() {
        return connectAny();
    }

    private IOException connectAny() {
        IOException lastException = null;
        NetworkAddress[] addresses = owner.addresses;
        int count = addresses.length;

        for (int i = 0; i < count; ++i) {
            NetworkAddress addr = addresses[i];

            try {
                owner.socket = new Socket();
                owner.socket.setTcpNoDelay(true);
                owner.socket.setSoTimeout(0);
                // Owner fields are set before connecting, so after a total failure they describe
                // the last address tried.
                owner.serverName = addr.mHost;
                owner.port = addr.mPort;
                // Cleared before each attempt so a success after earlier failures still returns
                // null.
                lastException = null;
                // connectionId is passed as the connect timeout in milliseconds.
                owner.socket.connect(new InetSocketAddress(owner.serverName, owner.port), owner.connectionId);
                break;
            } catch (IOException e) {
                lastException = e;
            }
        }

        return lastException;
    }
}
