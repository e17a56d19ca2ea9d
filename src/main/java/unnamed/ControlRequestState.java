/*
 * Reacts to a control-granted message on a SessionControlChannel. It carries no fields, so clone
 * and newInstance both just return a fresh instance.
 */
package unnamed;

import com.fenreto.rdplib.remoteassistance.SessionControlChannel;

public final class ControlRequestState extends ControlMessage {
	public ControlRequestState() {
	}
	
	@Override
	public final Object clone() {
		return new ControlRequestState();
	}

	@Override
	public final ControlMessage newInstance() {
		return new ControlRequestState();
	}

	@Override
	public final void handle(SessionControlChannel channel) {
		// Only a channel waiting in REQUEST_CONTROL_SENT moves to CONTROLLING, and any other state
		// ignores the message; onSessionStart fires only when a session exists.
		if (SessionControlChannel.ControlState.REQUEST_CONTROL_SENT == channel.state) {
			channel.state = SessionControlChannel.ControlState.CONTROLLING;
			if (channel.channel.session != null) {
				channel.channel.session.onSessionStart();
			}
		}
	}
}
