package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.HostNameResolver;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class SslSocketFactory implements LayeredSocketFactory {
    /**
     * Shared Apache AllowAllHostnameVerifier instance; accepts any host name.
     */
    public static final AllowAllHostnameVerifier allowAllVerifier = new AllowAllHostnameVerifier();
    /**
     * Shared Apache BrowserCompatHostnameVerifier instance; the default verifier.
     */
    private static BrowserCompatHostnameVerifier browserCompatVerifier = new BrowserCompatHostnameVerifier();

    static {
        new StrictHostnameVerifier();
        new SslSocketFactory();
    }

    volatile AbstractVerifier hostnameVerifier = browserCompatVerifier;
    private final SSLContext sslContext;
    private final SSLSocketFactory socketFactory;
    private final HostNameResolver hostNameResolver;

    /**
     * Uses the default JVM settings for secure connections.
     */
    private SslSocketFactory() {
        this.sslContext = null;
        this.socketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        this.hostNameResolver = null;
    }

    private SslSocketFactory(SSLContext sslContext) {
        this.sslContext = sslContext;
        this.socketFactory = this.sslContext.getSocketFactory();
        this.hostNameResolver = null;
    }

    public SslSocketFactory(SSLContext sslContext, byte ignored) {
        this(sslContext);
    }

    /**
     * Creates a blank socket. A blank socket is not connected to any
     * destination.
     */
    @Override
    public Socket createSocket() throws IOException {
        return (SSLSocket) this.socketFactory.createSocket();
    }

    /**
     * Connects a socket to the given host and port.
     *
     * @param socket the socket to connect, or null to create and connect a new
     *               socket.
     * @param host   the host to connect to, may be given as dotted IP or a hostname.
     *               may not be null.
     * @param port   the port to connect to.
     * @param localAddress the local address to bind the socket to, or null to bind
     *                     to an ephemeral local address.
     * @param localPort the port on the local machine, 0 or less to use an
     *                  ephemeral port.
     * @param params http parameters. may not be null.
     */
    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
            throws IOException {
        if (host == null)
            throw new IllegalArgumentException("Target host may not be null.");

        if (params == null)
            throw new IllegalArgumentException("Parameters may not be null.");

        SSLSocket sock = (SSLSocket) ((socket != null) ? socket : createSocket());

        try {
            if ((localAddress != null) || (localPort > 0)) {
                // we need to bind explicitly

                if (localPort < 0)
                    localPort = 0; // indicates "any"

                InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
                sock.bind(isa);
            }

            int timeout = HttpConnectionParams.getConnectionTimeout(params);
            int soTimeout = HttpConnectionParams.getSoTimeout(params);

            InetSocketAddress remoteAddress = new InetSocketAddress(host, port);

            try {
                sock.connect(remoteAddress, timeout);
            }
            catch (SocketTimeoutException ex) {
                throw new ConnectTimeoutException("Connect to " + remoteAddress + " timed out");
            }
            sock.setSoTimeout(soTimeout);
        }
        catch (IOException ex) {
            if (socket == null) {
                try {
                    sock.close();
                }
                catch (IOException ignored) {
                }
            }
            throw ex;
        }

        return sock;
    }

    /**
     * @return <code>true</code>
     */
    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        if (socket == null) {
            throw new IllegalArgumentException("Socket may not be null.");
        }
        // This instanceof check is in line with createSocket() above.
        if (!(socket instanceof SSLSocket)) {
            throw new IllegalArgumentException("Socket not created by this factory.");
        }
        // This check is performed last since it calls the argument object.
        if (socket.isClosed()) {
            throw new IllegalArgumentException("Socket is closed.");
        }
        return true;
    }

    /**
     * Layers an SSL socket over an existing socket and verifies the host name.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sock = (SSLSocket) socketFactory.createSocket(socket, host, port, autoClose);
        hostnameVerifier.verify(host, sock);
        return sock;
    }
}
