package unnamed;

/**
 * Reloads the owner's server list when it is run.
 */
final class ConnectionCloseTask implements Runnable{
    
    private P2pStateHandler owner;
    
    ConnectionCloseTask(P2pStateHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.session.refreshServerList();
    }
}
