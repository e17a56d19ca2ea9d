/*
 * Handles a control message that only matters while the channel is in REQUEST_CONTROL_SENT. It
 * returns the state to INITIAL and, if the remote assistance channel has a session, reports an
 * error to that session.
 */
package unnamed;

import com.fenreto.rdplib.remoteassistance.SessionControlChannel;

public final class ControlResetHandler extends ControlMessage {

    /**
     * There are no fields, so a copy is just a fresh instance.
     */
    public final Object clone() {
        return new ControlResetHandler();
    }

    public final ControlMessage newInstance() {
        return new ControlResetHandler();
    }

    public final void handle(SessionControlChannel argChannel) {

        if (SessionControlChannel.ControlState.REQUEST_CONTROL_SENT == argChannel.state) {
            argChannel.state = SessionControlChannel.ControlState.INITIAL;
            RemoteAssistanceChannel remoteChannel = argChannel.channel;
            if (null != remoteChannel.session) {
                remoteChannel.session.onError();
            }
        }
    }
}
