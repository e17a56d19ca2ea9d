/*
 * Runnable that clears the engine's ready flag and, only if running was set, clears it and reports
 * the disconnect of name.
 */
package unnamed;

final class PendingSendTask implements Runnable {
	
	private RdpClientEngine2 owner;
	private String name;
	
	PendingSendTask(RdpClientEngine2 rdpClientEngine, String name) {
		this.owner = rdpClientEngine;
		this.name = name;
	}

	@Override
	public final void run() {
		owner.ready = false;
		if (owner.running) {
			owner.running = false;
			owner.activity.onDisconnected(name);
		}
	}
}
