package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * RC_CTL disconnect record (type 5): the novice ended the session. It has no body.
 */
public final class SynchronizePdu extends PduRecord {

	@Override
	public final int getValue() {
		return 5;
	}

	@Override
	public final void dispatch(ControlChannelHandler handler) throws RdplibException {
		handler.onControlRevoked();
	}
}
