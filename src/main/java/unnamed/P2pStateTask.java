/*
 * Runnable that passes a P2P connection state to the session's onEzConnectKey.
 */
package unnamed;

import com.fenreto.rdplib.p2pprovider.P2pProvider;

final class P2pStateTask implements Runnable
{
    private P2pStateHandler host;
    private P2pProvider.ConnectionState notifier;

    P2pStateTask(P2pStateHandler handler, P2pProvider.ConnectionState state)
    {
        host = handler;
        notifier = state;
    }
    @Override
    public final void run()
    {
        // The prompted flag is checked when the task runs, not when it is created, so a prompt
        // shown in between suppresses this call.
        if( !host.session.ezConnectPrompted )
        {
            host.session.onEzConnectKey( notifier );
        }
    }
}
