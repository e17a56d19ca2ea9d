package unnamed;

/**
 * Disconnects the owner's session when it is run.
 */
final class ConnectionCloseTask implements Runnable{
    
    private P2pStateHandler owner;
    
    ConnectionCloseTask(P2pStateHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.session.disconnect();
    }
}
