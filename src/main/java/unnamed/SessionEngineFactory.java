package unnamed;

import android.net.ConnectivityManager;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.SessionActivity;

/**
 * Channel factory that always returns a P2pTransport built from the activity's connection
 * settings. Only instances made with an activity can create channels.
 */
public final class SessionEngineFactory implements ChannelFactory {
    private SessionActivity activity;

    /**
     * Leaves the activity unset. createChannel reads it without a check, so channels come from
     * instances made by the other constructor.
     */
    public SessionEngineFactory() {}

    /**
     * Turns a numeric error code into user-facing text. It never returns null: any code without a
     * label, such as 2, 10 or 13, falls to the default.
     */
    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case 0:
                return "No errors occurred.";
            case 1:
                return "An error occurred in a dependent component, and no detailed information is available.";
            // The position of default among the cases does not matter. Java picks a label by
            // value, uses default only when none matches, and every branch returns, so nothing
            // falls through.
            default:
                return "Error code: " + errorCode;
            case 3:
                return "Connection disconnected by local user";
            case 4:
                return "Connection disconnected by remote user";
            case 5:
                return "Connection dropped by remote computer";
            case 6:
                return "NS resolution failed";
            case 7:
                return "A memory allocation error occurred";
            case 8:
                return "A connection could not be established within the time-out\tperiod";
            case 9:
                return "Connection to the remote computer failed";
            case 11:
                return "The remote computer is unreachable";
            case 12:
                return "A socket write failed";
            case 14:
                return "The IP address given is not valid";
            case 15:
                return "A socket read failed";
            case 18:
                return "An encryption error occurred";
            case 20:
                return "Winsock name resolution failed";
            case 21:
                return "Remote Desktop Protocol: Basic Connectivity and Graphics Remoting [MS-RDPBCGR] licensing for the connection\tfailed";
            case 22:
                return "Remote Desktop Protocol: Basic Connectivity and Graphics Remoting [MS-RDPBCGR] encryption error occurred";
            case 23:
                return " A Remote Desktop Protocol decryption error occurred";
            case 24:
                return "An invalid Remote Assistance Connection String, as\tspecified in [MS-RAI] section 2.2, was used";
            case 25:
                return "A Remote Assistance Connection String, as specified in\t[MS-RAI], section 2.2, was not found";
            case 26:
                return "An invalid password was used.";
            case 27:
                return "The Remote Assistance Connection String, as specified in\t[MS-RAI] section 2.2, has expired";
            case 28:
                return "The remote computer could not resolve the session";
            case 29:
                return "An unknown error occurred in the remote session manager";
            case 30:
                return "The remote computer could not establish a connection to the specified user session";
            case 32:
                return "A remote control protocol error occurred";
            case 33:
                return "An unknown remote control error occurred";
            case 34:
                return "An internal error occurred";
            case 35:
                return "SAFERROR_HELPEERESPONSEPENDING";
            case 36:
                return "SAFERROR_HELPEESAIDYES";
            case 37:
                return "The user is already under remote control";
            case 38:
                return "Remote Assistance session is already in progress";
            case 39:
                return "The person you are trying to help isn't logged on. Contact the person and ask them to log on so that you can help them.";
            case 40:
                return "The remote user did not accept the remote control request during the time-out period";
            case 41:
                return "The remote user denied the remote control request";
            case 42:
                return "The remote user does not have access to the specified connection string, as specified in [MS-RAI], section 2.2.";
            case 43:
                return "The specified remote user was not found";
            case 44:
                return "A remote error occurred with the session manager";
            case 45:
                return "Attempting to control your own session remotely is not supported";
            case 47:
                return "An incompatible version was given. This message is only used in version 1";
            case 48:
                return "This code is not used";
            case 50:
                return "SAFERROR_SESSIONNOTCONNECTED";
            case 51:
                return "The remote system has stopped listening for an incoming connection";
            case 52:
                return "A Winsock call has failed";
            case 53:
                return "A parameter mismatch has occurred";
            case 61:
                return "An invalid password was used. This message is only used in version 2;";
            case 300:
                return "Remote control of the user session has been terminated";
            case 301:
                return "Remote control of the user session terminated due to a color depth or resolution change";
            case 302:
                return "Remote control of the user session has ended";
        }
    }

    /**
     * The activity supplies the app's P2P provider, the connection settings and the application
     * context that createChannel needs.
     */
    public SessionEngineFactory(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final RdpChannel createChannel(RdpClientEngine2 engine) {
        // The connectivity service is looked up by the string "connectivity", which is the value
        // of Context.CONNECTIVITY_SERVICE. The server id and timeout come from two separate
        // getSessionParameters calls.
        return new P2pTransport(App.getApp(this.activity).getP2pProvider(true), SessionActivity.getSessionParameters(this.activity).mP2pServerId, 1, SessionActivity.getSessionParameters(this.activity).mConnectionTimeout, new ConnectionListener((ConnectivityManager) this.activity.getApplicationContext().getSystemService("connectivity")));
    }
}
