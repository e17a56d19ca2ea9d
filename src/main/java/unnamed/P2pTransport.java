/*
 * Opens an RdpChannel over a P2pProvider Connection. open waits for an active network, starts a
 * connect, blocks until a PendingRequest reports the outcome, then wraps the connection's read and
 * write channels in the streams that read and write use. close, getName and getId go through the
 * connection handle and fall back when there is no connection.
 */
package unnamed;

import android.net.NetworkInfo;

import com.fenreto.rdplib.p2pprovider.Connection;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class P2pTransport implements RdpChannel {

	public P2pTransport(P2pProvider provider, String hostname, int portNumber, int timeout, ConnectionListener networkMonitor) {
		this.provider = provider;
		this.hostname = hostname;
		this.portNumber = portNumber;
		this.timeout = timeout;
		this.networkMonitor = networkMonitor;
	}
	
	private final P2pProvider provider;
	private final String hostname;
	private final int portNumber;
	private final int timeout;
	private final ConnectionListener networkMonitor;
	private Connection connection;
	private DataInputStream inputStream;
	private DataOutputStream outputStream;
	
	@Override
	public final void open() throws IOException, InterruptedException {
		// Polls every 500 ms until the active network is CONNECTED; an interrupt during the sleep
		// leaves open as InterruptedException.
		while (true) {
			NetworkInfo networkInfo = networkMonitor.connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				connection = new Connection(provider);
				Object monitor = new Object();
				int[] error = new int[1];
				error[0] = 0;
				String[] errorDescription = new String[1];
				// The request shares monitor, error and errorDescription with whatever completes
				// the connect. Error 1 ends the wait normally, and 2 ends it with an IOException
				// carrying errorDescription.
				Connection.PendingRequest request = new Connection.PendingRequest(this, monitor, error, errorDescription);
				try {
					// Added before connect is called and removed in finally, so the request is
					// listed for the whole wait and not left behind on failure.
					synchronized (connection.pendingRequests) {
						connection.pendingRequests.add(request);
					}
					connection.connect(connection.handle, hostname, portNumber);

					// this make sure we wait for delivery of the previous
					// posted
					// completion events
					synchronized (monitor) {
						while (!(error[0] == 1 || error[0] == 2)) {
							try {
								monitor.wait();
							}
							catch (InterruptedException e) {
								// An interrupt while waiting surfaces as IOException, not
								// InterruptedException.
								throw new IOException(e.getMessage());
							}
						}
						if (error[0] == 2)
							throw new IOException(errorDescription[0]);
					}
				}

				finally {
					synchronized (connection.pendingRequests) {
						connection.pendingRequests.remove(request);
					}
				}

				// The streams are set only after a successful wait, so read and write need open to
				// have completed.
				inputStream = new DataInputStream(connection.readChannel);
				outputStream = new DataOutputStream(connection.writeChannel);
				break;
			}
			Thread.sleep(500);
		}
	}

	@Override
	public final void close() {
		if (connection != null)
			connection.disconnect(connection.handle);
	}

	@Override
	public final String getName() {
		// Before open, "" here and 0 in getId are returned instead of touching the connection.
		return connection != null ? connection.getHostname(connection.handle) : "";
	}

	@Override
	public final int getId() {
		return connection != null ? connection.getPortNumber(connection.handle)  : 0;
	}

	@Override
	public final void read(ByteBuffer buffer) throws IOException {
		// Needs an array-backed buffer. Reads at most remaining bytes into its array at position
		// and advances position by the count read, which may be fewer than remaining.
		int count = inputStream.read(buffer.array(), buffer.position(),
				buffer.remaining());
		if (count < 0)
			throw new IOException(
					"The server closed the connection");
		((Buffer) buffer).position(buffer.position() + count);
	}

	@Override
	public final void write(ByteBuffer buffer) throws IOException {
		// Sends all remaining bytes from the backing array and flushes, then marks them consumed
		// by moving position to limit.
		outputStream.write(buffer.array(), buffer.position(),
				buffer.remaining());
		outputStream.flush();
		((Buffer) buffer).position(buffer.limit());
	}
}
