package unnamed;

/**
 * Where a file-transfer answer goes: the sub-channel name the offer gave and the channel that
 * carries it.
 */
public final class FxAcknowledgePdu {
	public final String name;
	public final RemoteAssistanceChannel parent;

	public FxAcknowledgePdu(String name, RemoteAssistanceChannel parent) {
		this.name = name;
		this.parent = parent;
	}
}
