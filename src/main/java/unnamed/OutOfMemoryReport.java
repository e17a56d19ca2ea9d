package unnamed;

/**
 * Posted when the protocol thread runs out of memory: ends the session with a message, once.
 */
final class OutOfMemoryReport implements Runnable {

	private RdpClientEngine2 owner;

	OutOfMemoryReport(RdpClientEngine2 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.ready = false;
		if (owner.running) {
			owner.running = false;
			owner.activity.send("Out of memory: the session was closed.");
		}
	}
}
