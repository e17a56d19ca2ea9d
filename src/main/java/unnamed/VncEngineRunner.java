/*
 * Runnable that, when run, looks up the engine's session activity and makes it play a beep.
 */
package unnamed;

import vnc.VncClientEngine;

public final class VncEngineRunner implements Runnable {
	private VncClientEngine engine;
	public VncEngineRunner(VncClientEngine engine) {
		this.engine = engine;
	}

	@Override
	public final void run() {
		VncClientEngine.getSessionActivity(this.engine).playBeep();
	}
}
