package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * Told by the gateway's HTTP connections on each NTLM round past the second, which means the
 * gateway keeps refusing the credentials; it hands the failure to the session's error handler,
 * which ends the attempt with the "TSG logon failed" dialog.
 */
public final class ChannelListener implements NtlmConnection.Callback {
	private TsgTransportLayer transportLayer;
	private ConnectionErrorHandler errorHandler;

	ChannelListener(TsgTransportLayer transportLayer, ConnectionErrorHandler errorHandler) {
		this.transportLayer = transportLayer;
		this.errorHandler = errorHandler;
	}

	@Override
	public final void invoke() throws RdplibException {
		if (this.errorHandler != null) {
			this.errorHandler.onFailure();
		}
	}
}
