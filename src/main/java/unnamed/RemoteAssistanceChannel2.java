/*
 * Passes a remote assistance channel to the session control channel base.
 */
package unnamed;

import com.fenreto.rdplib.remoteassistance.SessionControlChannel;

public final class RemoteAssistanceChannel2 extends SessionControlChannel {

	public RemoteAssistanceChannel2(RemoteAssistanceChannel channel) {
		super(channel);
	}

}
