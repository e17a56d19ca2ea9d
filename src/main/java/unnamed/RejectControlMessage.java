package unnamed;

import com.fenreto.rdplib.remoteassistance.SessionControlChannel;

/**
 * REJECTRC: the novice's side does not permit sharing control.
 */
public final class RejectControlMessage extends ControlMessage {

    @Override
    public final Object clone() {
        return new RejectControlMessage();
    }

    @Override
    public final ControlMessage newInstance() {
        return new RejectControlMessage();
    }

    /**
     * Acts only while a control request is outstanding: back to INITIAL, and the session is told.
     */
    @Override
    public final void handle(SessionControlChannel channel) {
        if (SessionControlChannel.ControlState.REQUEST_CONTROL_SENT == channel.state) {
            channel.state = SessionControlChannel.ControlState.INITIAL;
            if (channel.channel.session != null) {
                channel.channel.session.onDisconnect();
            }
        }
    }
}
