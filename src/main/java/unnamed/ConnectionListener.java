/*
 * Blocks the calling thread, polling every 500 ms, until Android reports an active network in the
 * CONNECTED state.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectionListener
{
    public final ConnectivityManager connectivityManager;

    public ConnectionListener(ConnectivityManager connectivityManager)
    {
        this.connectivityManager = connectivityManager;
    }

    public final void waitForConnection()
    {
        while (true)
        {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED)
            {
                return;
            }
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait: the InterruptedException itself propagates out of
                // waitForConnection. The throw keyword here only satisfies the compiler, since
                // rethrow never returns.
                throw ConnectionListener.<RuntimeException>rethrow(e);
            }
        }
    }

    // Lets the checked exception pass without being declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
