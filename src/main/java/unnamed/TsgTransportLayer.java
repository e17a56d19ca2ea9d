/*
 * Carries remote-desktop traffic through a Tsg gateway tunnel. open waits on the listener, opens
 * the provider connection, then creates and authorizes a tunnel and requests a channel to the
 * target hosts. It also sets up the incoming queue and the outgoing stream. read and write use
 * that channel until close drops it and closes the tunnel. The connected flag is changed only
 * under stateLock.
 */
package unnamed;

import com.fenreto.rdplib.NetworkAddress;
import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class TsgTransportLayer
        implements RdpChannel {
    private final ConnectionListener listener;
    private final TsgProvider tsgProvider;
    private final int timeout;
    private TsgProvider.TunnelChannel channel;
    private NetworkAddress[] addresses;
    private String hostName;
    private int port;
    final Object stateLock = new Object();
    boolean connected = true;

    public TsgTransportLayer(String tsgHostName, String tsgDomain, String tsgUserName, String tsgPassword, NetworkAddress[] addresses,
                             String clientHostName, int timeout, ConnectionListener listener,
                             DatabaseCertificateManager certificateManager, RdpClientEngine2.Marker st,
                             ConnectionErrorHandler errorHandler) {
        this.addresses = addresses;
        this.timeout = timeout;
        this.listener = listener;
        // The provider reports errors and channel events back through ErrorNotifier and
        // ChannelListener, and both are given this layer.
        this.tsgProvider
                = new TsgProvider(tsgHostName, tsgDomain, tsgUserName, tsgPassword, clientHostName, certificateManager,
                new ErrorNotifier(this, st),
                new ChannelListener(this, errorHandler));
    }

    @Override
    public final void open()
            throws IOException, InterruptedException, RdplibException {
        if (AppGlobals.debugEnabled) {
            System.out.println("Entering TsgTransportLayer.connect, _rdpAddresses[0]=" + this.addresses[0]);
        }
        synchronized (this.stateLock) {
            this.connected = true;
        }
        // Blocks until the listener allows the connection, before any gateway traffic starts.
        this.listener.waitForConnection();

        // open the gateway tunnel
        TsgProvider provider = this.tsgProvider;
        if (AppGlobals.debugEnabled) {
            System.out.println("Entering TsgProvider.openTunnel");
        }
        provider.connection.open();
        // Offers a single capability of type 1 whose napFlags value is 1.
        TsProxyClient.TsgCapability[] capabilities = {new TsProxyClient.TsgCapability()};
        TsProxyClient.NapCapability capabilityBody = new TsProxyClient.NapCapability();
        capabilityBody.napFlags = 1;
        capabilities[0].capabilityType = 1;
        capabilities[0].capability = capabilityBody;
        TsProxyClient.ContextHandle tunnelContext = new TsProxyClient.ContextHandle();
        int[] tunnelId = new int[1];
        int result = provider.gateway.createTunnel(capabilities, tunnelContext, tunnelId);
        // createTunnel fills tunnelContext and tunnelId in place. On a nonzero result, the
        // connection is closed before the result is passed to throwError.
        if (result != 0) {
            provider.connection.close();
            TsgProvider.throwError(result);
        }
        provider.tunnel = tunnelContext;
        result = provider.gateway.authorizeTunnel(provider.tunnel, "");
        // Authorization accepts both 0 and 1 as results. Any other result closes the tunnel before
        // throwError is called.
        if (result != 0 && result != 1) {
            provider.closeTunnel();
            TsgProvider.throwError(result);
        }

        // open the channel to the RDP hosts, all of which must share one port
        this.channel = this.tsgProvider.new TunnelChannel();
        List<String> resourceNames = new ArrayList<>();
        List<String> alternateResourceNames = new ArrayList<>();
        int port = this.addresses[0].mPort;
        // Takes at most six addresses: indexes 0 to 2 become resource names and 3 to 5 become
        // alternates, so with eight addresses the last two are dropped. A port that differs from
        // addresses[0] raises RuntimeException.
        for (int i = 0; i < this.addresses.length && i < 6; i++) {
            if (this.addresses[i].mPort != port) {
                throw new RuntimeException();
            }
            if (i < 3) {
                resourceNames.add(this.addresses[i].mHost);
            } else {
                alternateResourceNames.add(this.addresses[i].mHost);
            }
        }
        TsgProvider.TunnelChannel tc = this.channel;
        String[] names = resourceNames.toArray(new String[0]);
        String[] alternateNames = alternateResourceNames.toArray(new String[0]);
        if (AppGlobals.debugEnabled) {
            System.out.println("Entering TsgProvider.Channel.open, resourceName=" + names + ", portNumber=" + port);
        }
        TsProxyClient.ContextHandle channelContext = new TsProxyClient.ContextHandle();
        int[] channelId = new int[1];
        result = this.tsgProvider.gateway.makeTunnelCall(this.tsgProvider.tunnel, names, alternateNames, port,
                channelContext, channelId);
        if (result != 0) {
            TsgProvider.throwError(result);
        }
        // The channel context from makeTunnelCall and a QueuedInputStream are handed to the
        // gateway, and read later takes incoming bytes from that stream.
        tc.context = channelContext;
        tc.sender = new QueuedInputStream();
        result = this.tsgProvider.gateway.closeTunnel(tc.context, tc.sender);
        if (result != 0) {
            TsgProvider.throwError(result);
        }
        tc.stream = new TunnelOutputStream(this.tsgProvider.gateway, tc.context);
        this.hostName = this.addresses[0].mHost;
        this.port = port;
    }

    @Override
    public final void close()
            throws IOException, InterruptedException {
        if (AppGlobals.debugEnabled) {
            System.out.println("Entering TsgTransportLayer.disconnect");
        }
        synchronized (this.stateLock) {
            this.connected = false;
        }
        if (this.channel != null) {
            TsgProvider.TunnelChannel tc = this.channel;
            if (AppGlobals.debugEnabled) {
                System.out.println("Entering TsgProvider.Channel.close");
            }
            // After setupReceivePipe with a NullChunkSink, both the context and the channel are
            // nulled. A second close therefore skips this block, and any later read or write
            // throws IOException.
            if (tc.context != null) {
                this.tsgProvider.gateway.setupReceivePipe(tc.context, new NullChunkSink(tc));
                tc.context = null;
            }
            this.channel = null;
        }
        // closeTunnel runs even when open never created a channel.
        this.tsgProvider.closeTunnel();
    }

    @Override
    public final void read(ByteBuffer data)
            throws IOException {
        if (this.channel == null) {
            throw new IOException("TSG channel is not opened");
        }
        // Reads up to remaining bytes straight into the backing array at the current position, so
        // the buffer must be array-backed.
        int numRead = this.channel.sender.read(data.array(), data.position(), data.remaining());

        if (numRead < 0) {
            throw new IOException("The server closed the connection");
        }
        // A count of 5 at position 10 moves the position to 15. A negative count was already
        // rejected above as end of stream.
        data.position(data.position() + numRead);
    }

    @Override
    public final void write(ByteBuffer out)
            throws IOException {
        if (this.channel == null) {
            throw new IOException("TSG channel is not opened");
        }
        // Sends every remaining byte and flushes at once, then moves position to limit to mark the
        // buffer as consumed.
        this.channel.stream.write(out.array(), out.position(), out.remaining());

        this.channel.stream.flush();

        out.position(out.limit());
    }

    @Override
    public final String getName() {
        // Before open, these return null and 0. After open, they return the host of addresses[0]
        // and the shared port.
        return this.hostName;
    }

    @Override
    public final int getId() {
        return this.port;
    }
}
