/*
 * Clears the engine's ready flag. Only while the engine is still running does it stop the engine
 * and show the out-of-memory dialog.
 */
package unnamed;

final class PendingWriteRunnable implements Runnable {

	private RdpClientEngine2 engine;

	PendingWriteRunnable(RdpClientEngine2 engine) {
		this.engine = engine;
	}

	@Override
	public final void run() {
	
		this.engine.ready = false;
		if (this.engine.running) {
			this.engine.running = false;
			this.engine.activity.showOutOfMemoryDialog();
		}
	
	}

}
