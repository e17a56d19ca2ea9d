/*
 * Ends held control. When the session control channel is CONTROLLING, handle returns it to INITIAL
 * and calls onConnect on its session if one exists; in any other state it does nothing. clone and
 * newInstance return new instances.
 */
package unnamed;

import com.fenreto.rdplib.remoteassistance.SessionControlChannel;

public final class ReleaseControlCommand extends ControlMessage {

  @Override
  public final Object clone() {
    return new ReleaseControlCommand();
  }

  @Override
  public final ControlMessage newInstance() {
    return new ReleaseControlCommand();
  }

  @Override
  public final void handle(final SessionControlChannel sessionControlChannel) {
    if (SessionControlChannel.ControlState.CONTROLLING == sessionControlChannel.state) {
      sessionControlChannel.state = SessionControlChannel.ControlState.INITIAL;
      if (sessionControlChannel.channel.session != null) {
        sessionControlChannel.channel.session.onConnect();
      }
    }
  }

}
