/*
 * Abstract sender of text. It holds an EngineRef that wraps a VncClientEngine for subclasses.
 */
package unnamed;

import vnc.VncClientEngine;

public abstract class VncMessageSender {
	public EngineRef engineRef;

	public abstract void send(String text);

	public static final class EngineRef {
		public VncClientEngine engine;

		public EngineRef(VncClientEngine engine) {
			this.engine = engine;
		}
	}
}
