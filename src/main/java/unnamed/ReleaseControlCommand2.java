package unnamed;

import com.fenreto.rdplib.remoteassistance.SessionControlChannel;

/**
 * ReleaseControl
 */
public final class ReleaseControlCommand2 extends ControlMessage {

    /**
     * Create a new instance
     */
    public ReleaseControlCommand2() {
        super();
    }

    /**
     * Clone the object
     * @return The clone
     */
    @Override
    public final Object clone() {
        return new ReleaseControlCommand2();
    }

    /**
     * Create a new instance
     * @return The new instance
     */
    @Override
    public final ControlMessage newInstance() {
        return (new ReleaseControlCommand2());
    }

    /**
     * Handle a control message: give up control if this side is controlling
     * @param channel The channel
     */
    @Override
    public final void handle(SessionControlChannel channel) {
        if (SessionControlChannel.ControlState.CONTROLLING == channel.state) {
            channel.state = SessionControlChannel.ControlState.INITIAL;

            RemoteAssistanceChannel channel2 = channel.channel;
            if (channel2.session != null) {
                channel2.session.onSessionEnd();
            }
        }
    }
}
