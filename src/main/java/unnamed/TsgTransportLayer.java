package unnamed;

import com.fenreto.rdplib.NetworkAddress;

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
    Boolean connected = new Boolean(true);

    public TsgTransportLayer(String tsgHostName, String tsgDomain, String tsgUserName, String tsgPassword, NetworkAddress[] addresses,
                             String clientHostName, int timeout, ConnectionListener listener,
                             DatabaseCertificateManager certificateManager, RdpClientEngine2.UnusedHandle st,
                             ConnectionErrorHandler errorHandler) {
        this.addresses = addresses;
        this.timeout = timeout;
        this.listener = listener;
        this.tsgProvider
                = new TsgProvider(tsgHostName, tsgDomain, tsgUserName, tsgPassword, clientHostName, certificateManager,
                new ErrorNotifier(this, st),
                new ChannelListener(this, errorHandler));
    }

    @Override
    public final void open()
            throws IOException, InterruptedException {
        if (AppGlobals.debugEnabled) {
            System.out.println("Entering TsgTransportLayer.connect, _rdpAddresses[0]=" + this.addresses[0]);
        }
        synchronized (this.connected) {
            this.connected = true;
        }
        this.listener.onConnecting();

        // open the gateway tunnel
        TsgProvider provider = this.tsgProvider;
        if (AppGlobals.debugEnabled) {
            System.out.println("Entering TsgProvider.openTunnel");
        }
        provider.transport.connect();
        TsgRpcTypes.Capability[] capabilities = {new TsgRpcTypes.Capability()};
        TsgRpcTypes.CapabilityBody capabilityBody = new TsgRpcTypes.CapabilityBody();
        capabilityBody.flags = 1;
        capabilities[0].type = 1;
        capabilities[0].body = capabilityBody;
        TsgRpcTypes.ContextHandle tunnelContext = new TsgRpcTypes.ContextHandle();
        int[] tunnelId = new int[1];
        int result = provider.rpc.createTunnel(capabilities, tunnelContext, tunnelId);
        if (result != 0) {
            provider.transport.disconnect();
            TsgProvider.raiseError(result);
        }
        provider.tunnelContext = tunnelContext;
        result = provider.rpc.authorizeTunnel(provider.tunnelContext, "");
        if (result != 0 && result != 1) {
            provider.closeTunnel();
            TsgProvider.raiseError(result);
        }

        // open the channel to the RDP hosts, all of which must share one port
        this.channel = this.tsgProvider.new TunnelChannel();
        List<String> resourceNames = new ArrayList<>();
        List<String> alternateResourceNames = new ArrayList<>();
        int port = this.addresses[0].mPort;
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
        TsgRpcTypes.ContextHandle channelContext = new TsgRpcTypes.ContextHandle();
        int[] channelId = new int[1];
        result = this.tsgProvider.rpc.createChannel(this.tsgProvider.tunnelContext, names, alternateNames, port,
                channelContext, channelId);
        if (result != 0) {
            TsgProvider.raiseError(result);
        }
        tc.context = channelContext;
        tc.sender = new ReceivePipe();
        result = this.tsgProvider.rpc.setupReceivePipe(tc.context, tc.sender);
        if (result != 0) {
            TsgProvider.raiseError(result);
        }
        tc.stream = new SendPipe(this.tsgProvider.rpc, tc.context);
        this.hostName = this.addresses[0].mHost;
        this.port = port;
    }

    @Override
    public final void close()
            throws IOException, InterruptedException {
        if (AppGlobals.debugEnabled) {
            System.out.println("Entering TsgTransportLayer.disconnect");
        }
        synchronized (this.connected) {
            this.connected = false;
        }
        if (this.channel != null) {
            TsgProvider.TunnelChannel tc = this.channel;
            if (AppGlobals.debugEnabled) {
                System.out.println("Entering TsgProvider.Channel.close");
            }
            if (tc.context != null) {
                this.tsgProvider.rpc.closeChannel(tc.context, new ChannelCloseCallback(tc));
                tc.context = null;
            }
            this.channel = null;
        }
        this.tsgProvider.closeTunnel();
    }

    @Override
    public final void write(ByteBuffer data)
            throws IOException {
        if (this.channel == null) {
            throw new IOException("TSG channel is not opened");
        }
        int numRead = this.channel.sender.read(data.array(), data.position(), data.remaining());

        if (numRead < 0) {
            throw new IOException("The server closed the connection");
        }
        data.position(data.position() + numRead);
    }

    @Override
    public final void read(ByteBuffer out)
            throws IOException {
        if (this.channel == null) {
            throw new IOException("TSG channel is not opened");
        }
        this.channel.stream.write(out.array(), out.position(), out.remaining());

        this.channel.stream.flush();

        out.position(out.limit());
    }

    @Override
    public final String getName() {
        return this.hostName;
    }

    @Override
    public final int getId() {
        return this.port;
    }
}
