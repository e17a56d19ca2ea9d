package unnamed;

/**
 * Message of type 7 whose handling does nothing.
 */
public final class EmptyMessage extends PduRecord {

	public EmptyMessage() {
	}

	@Override
	public final int getValue() {
		return 7;
	}

	/**
	 * Receiving type 7 changes no state; the message is accepted and ignored.
	 */
	@Override
	public final void dispatch(ControlChannelHandler handler) {
	}
}
