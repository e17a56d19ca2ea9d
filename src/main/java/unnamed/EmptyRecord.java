/*
 * A kind-4 record whose dispatch calls the handler's control-granted callback.
 */
package unnamed;

public final class EmptyRecord extends PduRecord {

	@Override
	public final int getValue() {
	
		return (4);
	
	}

	@Override
	public final void dispatch(ControlChannelHandler handler) {
		handler.onControlGranted();
	}

}
