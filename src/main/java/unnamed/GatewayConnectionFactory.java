/*
 * Turns numeric RD gateway status codes into readable messages and builds the transport channel
 * for a remote session. describeError is a static lookup that needs no instance. createChannel
 * takes everything it needs from the stored session activity. It gets the application's P2p
 * provider, reads the server id and connection timeout from the session parameters, and fetches
 * the system connectivity service, which it wraps in a ConnectionListener. All of these go to a
 * new P2pTransport.
 */
package unnamed;

import android.net.ConnectivityManager;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.SessionActivity;

public final class GatewayConnectionFactory implements ChannelFactory {
    
    // Maps an RD gateway status code to a readable message, or null if the code is unknown.
    public static String describeError(final int statusCode) {
        String s;
        // Each known code selects one fixed message, and the order of the cases has no effect, so
        // code 5 resolves the same although it is listed after 1818. For example, 23005 yields the
        // failure-to-connect message, while 23006 has no case and yields null.
        switch (statusCode) {
            case 87: {
                s = "RD gateway: client sent a non-NULL value in a data member of the TSG_PACKET_QUARREQUEST structure but it is not prefixed with Nonce.";
                break;
            }
            case 160: {
                s = "RD gateway: target server unexpectedly closed the connection";
                break;
            }
            case 995: {
                s = "RD gateway: client did not call TsProxySetupReceivePipe method before the Connection Timer expires.";
                break;
            }
            case 1226: {
                s = "RD gateway: the connection is disconnected gracefully by the client by calling TsProxyCloseChannel.";
                break;
            }
            case 1236: {
                s = "The RD gateway administrator disconnected the connection";
                break;
            }
            case 1251: {
                s = "RD gateway: nn attempt is made by the client to send data to the target server on connection state other than Pipe Created state.";
                break;
            }
            case 1818: {
                s = "RD gateway: operation is canceled because a shutdown sequence is initiated";
                break;
            }
            case 5: {
                s = "RD gateway: the requested operation is not allowed.";
                break;
            }
            case 23000: {
                s = "TSG server internal error.";
                break;
            }
            case 23002: {
                s = "The RD gateway denied access due to Resource Authorization Policy.";
                break;
            }
            case 23003: {
                s = "The RD gateway denied access due to Network Access Protection.";
                break;
            }
            case 23005: {
                s = "The RD gateway failed to connect to the target server.";
                break;
            }
            case 23007: {
                s = "RD gateway: operation was called on a disconnected tunnel or channel.";
                break;
            }
            case 23014: {
                s = "The RD gateway reached the maximum connections allowed.";
                break;
            }
            case 23016: {
                s = "RD gateway: client sent a wrong packet in the TsProxyAuthorizeTunnel method.";
                break;
            }
            case 23017: {
                s = "RD gateway: client does not support a required capability";
                break;
            }
            case 23021: {
                s = "The RD gateway rejected the connection due to quarantine policy.";
                break;
            }
            case 23022: {
                s = "The RD gateway cannot find a certificate to register for SCHANNEL Authentication Service (AS).";
                break;
            }
            case 23030: {
                s = "RD gateway: session timeout";
                break;
            }
            case 23031: {
                s = "RD gateway: invalid cookie packet was sent by the client.";
                break;
            }
            case 23032: {
                s = "RD gateway: user does not have access to connect.";
                break;
            }
            case 23033: {
                s = "User tried to connect to the RD gateway using the Windows Integrated Authentication mechanism while the server was in pluggable authentication mode and vice versa.";
                break;
            }
            case 23034: {
                s = "RD gateway: re-authentication attempt by the client has failed because the user credentials are no longer valid.";
                break;
            }
            case 23035: {
                s = "RD gateway:: re-authentication attempt by the client has failed because the user is not authorized to connect through the RD gateway anymore.";
                break;
            }
            case 23036: {
                s = "RD gateway: re-authentication attempt by the client has failed because the user is not authorized to connect to the given end resource anymore.";
                break;
            }
            case 23037: {
                s = "Administrator of the RD gateway has specified that the user is only allowed to connect to a resource that allows Secure Device Redirection, and the target resource does not support the same.";
                break;
            }
            case 23040: {
                s = "RD gateway: re-authentication attempt by client has failed because the health of the user's computer is no longer compliant with the RD gateway  configuration and the ADM element Negotiated Capabilities contains TSG_NAP_CAPABILITY_IDLE_TIMEOUT.";
                break;
            }
            // Any code without a case falls here, including zero and negative values, so callers
            // must be ready for a null result and supply their own text.
            default: {
                s = null;
                break;
            }
        }
        return s;
    }
    
    /**
     * Source of the application, the session parameters and the context that createChannel reads;
     * only the one-argument constructor sets it.
     */
    private SessionActivity activity;
    
    /**
     * Leaves activity null, so an instance made this way cannot build a channel, because
     * createChannel dereferences activity in its first step.
     */
    public GatewayConnectionFactory() {
        super();
    }
    
    public GatewayConnectionFactory(final SessionActivity mysession) {
        super();
        this.activity = mysession;
    }
    
    /**
     * Builds a new P2pTransport on each call and reads the server id and connection timeout from
     * the session parameters at call time, so changes made before the call are picked up. The
     * connectivity service is fetched through the application context rather than the activity
     * itself. The 0 argument and the true passed to getP2pProvider are fixed values, not taken
     * from the parameters.
     */
    @Override
    public final RdpChannel createChannel(final RdpClientEngine2 session) {
        return new P2pTransport(App.getApp(this.activity).getP2pProvider(true), SessionActivity.getSessionParameters(this.activity).mP2pServerId, 0, SessionActivity.getSessionParameters(this.activity).mConnectionTimeout, new ConnectionListener(
            (ConnectivityManager)this.activity.getApplicationContext().getSystemService("connectivity")));
    }
}
