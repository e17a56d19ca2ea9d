/*
 * Runnable that, when run, sets the owning engine's ready flag to false.
 */
package unnamed;

final class ClearPendingFlag implements Runnable {
	private RdpClientEngine2 owner;

	ClearPendingFlag(final RdpClientEngine2 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.ready = false;
	}
}
