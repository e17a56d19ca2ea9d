/*
 * Builds and closes a gateway tunnel. The constructor creates an HTTP RPC transport, an
 * RpcConnection over it keyed by the same UUID, and a TsProxyClient on that connection. Errors
 * from the transport and the RpcConnection both reach the one ErrorNotifier. closeTunnel tears the
 * stack down while a tunnel context is held. throwError turns a status code into an IOException
 * with a readable message.
 */
package unnamed;

import java.io.IOException;
import java.util.UUID;

public final class TsgProvider {
  public final HttpRpcTransport connection;
  private RpcConnection tunnelManager;
  public TsProxyClient.ContextHandle tunnel;
  public TsProxyClient gateway;

  public static void throwError(int errorCode) throws IOException {
    // Always throws. For example, 0x80070005 masks to 0x80070000, which matches the constant, so
    // the lookups use 5.
    int code;
    // an HRESULT wrapping a Win32 error is reduced to the Win32 code
    if(-2147024896 == (~65535 & errorCode)) {
      code = 65535 & errorCode;
    } else {
      code = errorCode;
    }

    // The first lookup returning a message wins. The fallback prints the original code in hex, not
    // the reduced one.
    String message = GatewayConnectionFactory.describeError(code);
    if(message != null) {
      throw new IOException(message);
    }

    String sessionMessage = RdpSessionListener.getErrorMessage(code);
    if(sessionMessage != null) {
      throw new IOException(sessionMessage);
    }

    throw new IOException("Error code: 0x" + Integer.toHexString(errorCode));
  }

  public TsgProvider(String gatewayHost, String userName, String password, String domain, String resource, DatabaseCertificateManager certificateManager, ErrorNotifier errorNotifier, ChannelListener channelListener) {
    if(AppGlobals.debugEnabled) {
      System.out.println("Entering TsgProvider.TsgProvider");
    }

    this.connection = new HttpRpcTransport("44e265dd-7daf-42cd-8560-3cdb6e7a2729", gatewayHost, "localhost:3388", userName, password, domain, certificateManager, new TsgErrorForwarder(this, errorNotifier), channelListener);
    this.tunnelManager = new RpcConnection(new GuidFlags(UUID.fromString("44e265dd-7daf-42cd-8560-3cdb6e7a2729"), 1, 3), this.connection, userName, password, domain, resource, new TsgErrorForwarder2(this, errorNotifier));
    this.gateway = new TsProxyClient(this.tunnelManager);
  }

  public final void closeTunnel() throws IOException, InterruptedException {
    if(AppGlobals.debugEnabled) {
      System.out.println("Entering TsgProvider.closeTunnel");
    }

    if(this.tunnel != null) {
      try {
        // Even if this call throws, the finally block clears the tunnel, interrupts the receive
        // thread, resets authenticated and closes the transport, so a second closeTunnel does
        // nothing.
        this.gateway.createChannel(this.tunnel, new NullDataSink(this));
      } finally {
        this.tunnel = null;
        RpcConnection manager = this.tunnelManager;
        manager.receiveThread.interrupt();
        manager.authenticated = false;
        this.connection.close();
      }

    }
  }

  /**
   * Inner, non-static class, so each instance is tied to a TsgProvider. It groups an input stream,
   * an output stream and the channel context.
   */
  public final class TunnelChannel {
    public QueuedInputStream sender;
    public TunnelOutputStream stream;
    public TsProxyClient.ContextHandle context;
  }

  public interface ErrorCallback {
    void onError(Exception e);
  }
}
