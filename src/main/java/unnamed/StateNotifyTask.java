/*
 * Runnable that, when run, asks the relay's session to refresh its server list.
 */
package unnamed;

final class StateNotifyTask implements Runnable {
    private P2pStateHandler relay;
    
    StateNotifyTask(P2pStateHandler self) {
        this.relay = self;
    }
    
    @Override
    public final void run() {
        relay.session.refreshServerList();
    }
}
