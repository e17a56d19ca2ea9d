package unnamed;

public final class EmptyRecord extends PduRecord {

	@Override
	public final int getKind() {
	
		return (4);
	
	}

	@Override
	public final void accept(ControlChannelHandler handler) {
		// Has no payload; visiting it only reports control granted.
		handler.onControlGranted();
	}

}
