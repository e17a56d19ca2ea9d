package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

/**
 * Posted with a delay when the session goes to the background: stops the connection the same way
 * onStop does when the delay is zero.
 */
public final class ConnectionStopper implements Runnable {
    private SessionActivity activity;

    public ConnectionStopper(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        RdpClientEngine2 connection = activity.connection;
        if (connection != null) {
            if (connection.thread != null)
                connection.thread.interrupt();
            connection.running = false;
        }
    }
}
