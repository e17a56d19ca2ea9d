/*
 * Passes transport errors on to the engine behind connectionCallback, but only while the transport
 * layer reports that it is connected.
 */
package unnamed;

public final class ErrorNotifier implements TsgProvider.ErrorCallback {

	ErrorNotifier(TsgTransportLayer transportLayer, RdpClientEngine2.Marker connectionCallback) {
		this.transportLayer = transportLayer;
		this.connectionCallback = connectionCallback;
	}
	
	private				TsgTransportLayer transportLayer;
	private RdpClientEngine2.Marker connectionCallback;
	
	@Override
	public final void onError(final Exception exception) {
		boolean isConnected;
		// The flag is read under the transport's lock, and the report is made after the lock is
		// released.
		synchronized(transportLayer.stateLock) {
			isConnected = transportLayer.connected;
		}
		if (isConnected && null != this.connectionCallback) {
			this.connectionCallback.engine.reportException(exception);
		}
	}
}
