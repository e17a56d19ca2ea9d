/*
 * The HTTP RPC_IN_DATA side of an RPC-over-HTTP connection. startThreadAndWait starts an
 * InChannelThread, which authenticates, sends headers declaring a 1073741824-byte body and
 * publishes the socket stream; the setup and bind requests then write RTS PDUs built back to front
 * into a buffer. writeData applies flow control: it spends availableWindow and blocks at zero
 * until acknowledgeFlow recomputes the window from a server ack. writeLock serialises all writers,
 * and once the running byte total passes the window size less 8 KiB, the transport is asked to
 * switch channels.
 */
package unnamed;

import com.fenreto.rpc.RpcException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.NTCredentials;
import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.message.BasicHttpRequest;

final class RpcInChannel extends NtlmConnection {

	public RpcInChannel(String endpoint, HttpRpcTransport httpTransport, UUID resourceUuid, UUID channelUuid, URI uri, NTCredentials credentials, TsgErrorForwarder errorForwarder, ChannelListener callback) {
		
		super(endpoint,
			httpTransport,
			credentials,
			uri,
			resourceUuid,
			errorForwarder,
			callback);
		
		this.writeLock = new Object();
		this.windowLock = new Object();
		this.startLock = new Object();
		this.channelUuid = channelUuid;
		// Equals the Content-Length the worker declares; the channel-switch threshold is derived
		// from it.
		this.windowSize = 1073741824;
		this.ackLimit = this.windowSize - (4 * 1024);
		
	}

	public final void sendSetupRequest() throws IOException, InterruptedException {
		
		// Returns once the worker has sent the request headers and set outputStream; throws if it ended first.
		startThreadAndWait();
		GrowableByteBuffer packet = new GrowableByteBuffer();
		ExtendedTransportConfig builder = new ExtendedTransportConfig(connectionId, id, channelUuid);
		// the parts are written back to front, ending at the buffer's capacity
		int position = builder.codec3.write(packet, 0);
		position = builder.codec2.write(packet, position);
		position = builder.codec1.write(packet, position);
		position = builder.channel2.write(packet, position);
		position = builder.channel1.write(packet, position);
		position = VersionPdu2.INSTANCE.write(packet, position);
		// total length including the 20-byte header
		builder.settings.primaryLength = position + 20;
		builder.settings.attributeLength = 0;
		builder.settings.trailerLength = 6;
		position = builder.settings.writeTo(packet, position);
		// The packet fills the last position bytes of the backing array. Example: capacity 1024
		// and position 92 start the write at offset 932.
		outputStream.write(packet.buffer.array(), packet.buffer.capacity() - position, position);
		// Counts toward the total that writeData and writePdu compare against the switch
		// threshold.
		totalBytesWritten += position;
		outputStream.flush();
	
	}

	public final void sendBindRequest(UUID transportUuid) {
	
		// Checked exceptions pass through rethrow unchanged, so IOException or
		// InterruptedException reach callers despite the missing throws clause.
		try {
			
			startThreadAndWait();
			GrowableByteBuffer packet = new GrowableByteBuffer();
			// Puts connectionId in uuidOne, transportUuid in uuidTwo and id in uuidThree; writing
			// three, two, one back to front leaves uuidOne first on the wire.
			RequestBuilder builder = new RequestBuilder(connectionId, transportUuid, id);
			int position = builder.uuidThree.write(packet, 0);
			position = builder.uuidTwo.write(packet, position);
			position = builder.uuidOne.write(packet, position);
			position = VersionPdu2.INSTANCE.write(packet, position);
			builder.request.primaryLength = position + 20;
			builder.request.attributeLength = 4;
			builder.request.trailerLength = 4;
			position = builder.request.writeTo(packet, position);
			outputStream.write(packet.buffer.array(), packet.buffer.capacity() - position, position);
			totalBytesWritten += position;
			outputStream.flush();
		
		} catch (Throwable $ex) {
			
			throw rethrow($ex);
		
		}
	
	}

	public final void acknowledgeFlow(int availableWindowFromAck, int bytesReceivedFromAck) throws RpcException {
		
		synchronized (this.windowLock) {
			
			// The new window is the advertised window less bytes still in flight. Example: ack
			// window 65536, bytesSent 10000 and 6000 received give 61536.
			this.availableWindow = availableWindowFromAck - (this.bytesSent - bytesReceivedFromAck);
			if (this.availableWindow < 0 || this.availableWindow > this.windowLimit) {
				throw (new RpcException("Invalid FlowControlAck RTS PDU"
					+ ", availableWindowFromAck =" + availableWindowFromAck
					+ ", bytesReceivedFromAck=" + bytesReceivedFromAck));
			}
			// Wakes writers blocked in writeData on the refreshed window.
			this.windowLock.notifyAll();
		
		}
	
	}

	public final void writeData(byte[] source, int length) throws IOException {
		
		// Holding writeLock keeps one call's chunks contiguous against other writers.
		synchronized (this.writeLock) {
			
			int written = length;
			int offset = 0;
			while (written > 0) {
				
				try {
					
					int toWrite;
					// The chunk is reserved under windowLock, but the socket write happens outside
					// it so acknowledgeFlow can run meanwhile. Example: window 3000 and length
					// 5000 send 3000, wait for an ack, then send 2000.
					synchronized (this.windowLock) {
						while (this.availableWindow <= 0) this.windowLock.wait();
						toWrite = Math.min(this.availableWindow, written);
						this.bytesSent += toWrite;
						this.availableWindow -= toWrite;
					}
					
					this.outputStream.write(source, offset, toWrite);
					this.totalBytesWritten += toWrite;
					
					// switch to a new IN channel before this one's byte limit is reached
					if (this.totalBytesWritten > this.windowSize - (8 * 1024)) {
						// The threshold is 1073741824 - 8192 = 1073733632 bytes, checked after
						// each chunk.
						transport.switchChannel(id);
					}
					
					written -= toWrite;
					offset += toWrite;
					this.outputStream.flush();
				
				} catch (InterruptedException $ex) {
					
					$ex.printStackTrace();
					// Restores the interrupt flag before converting it into
					// InterruptedIOException.
					Thread.currentThread().interrupt();
					throw new InterruptedIOException();
				
				}
			
			}
		
		}
	
	}

	/**
	 * Sends outside the flow-control window; encoding happens before writeLock is taken.
	 */
	public final void writePdu(Encodable pdu) throws IOException {
		
		GrowableByteBuffer packet = new GrowableByteBuffer();
		int position = pdu.encodeTo(packet);
		synchronized (this.writeLock) {
			
			this.outputStream.write(packet.buffer.array(), packet.buffer.capacity() - position, position);
			this.outputStream.flush();
			this.totalBytesWritten += position;
			
			if (this.totalBytesWritten > this.windowSize - (8 * 1024)) {
				transport.switchChannel(id);
			}
		
		}
	
	}

	/**
	 * Writes under writeLock but does not check the switch threshold.
	 */
	public final void sendCloseRequest(UUID associationId) throws IOException {
		
		GrowableByteBuffer packet = new GrowableByteBuffer();
		PacketWriter builder = new PacketWriter(associationId);
		int position = builder.serialize(packet);
		synchronized (this.writeLock) {
			
			this.outputStream.write(packet.buffer.array(), packet.buffer.capacity() - position, position);
			this.totalBytesWritten += position;
			this.outputStream.flush();
		
		}
	
	}

	/**
	 * Each call starts a new worker. The stream it held before is kept so that a newly published
	 * stream shows up as a changed reference. It waits until that change happens or the worker
	 * finishes. A finish with no new stream raises IOException; an interrupt stops the worker and
	 * is rethrown.
	 */
	private void startThreadAndWait() throws InterruptedException {
		
		OutputStream previous = outputStream;
		InChannelThread started = new InChannelThread(this);
		worker = started;
		synchronized (startLock) {
			try {
			
				worker.start();
				while (outputStream == previous && !started.finished) {
					startLock.wait();
				}
				// A worker that failed reports it, interrupts this thread and then notifies: wait may
				// return without throwing, the interrupt still pending.
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}
				if (outputStream == previous) {
					throw rethrow(new IOException("IN channel setup failed"));
				}
			
			} catch (InterruptedException ex) {
			
				worker.interrupt();
				throw ex;
			
			}
		}
	
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at the call site, so the original throwable leaves
		// unwrapped; the return type lets callers write throw rethrow(...).
		throw (T) thrown;
	}

	static final class InChannelThread extends Thread {
		
		InChannelThread(RpcInChannel connection) {
			super("IN Channel Thread");
			// Holds the channel only weakly.
			this.connectionRef = new WeakReference<RpcInChannel>(connection);
		}
		
		@Override
		public final void run() {
			
			RpcInChannel connection = this.connectionRef.get();
			try {
				
				final String requestPath = connection.uri.getPath() + "?" + connection.uri.getQuery();
				final HttpRequest request = new BasicHttpRequest("RPC_IN_DATA", requestPath, HttpVersion.HTTP_1_1);
				{
					
					request.addHeader("Cache-Control", "no-cache");
					request.addHeader("Connection", "Keep-Alive");
					request.addHeader("Pragma", "ResourceTypeUuid=" + connection.name);
					request.addHeader("Accept", "application/rpc");
					request.addHeader("User-Agent", "MSRPC");
					request.addHeader("Content-Length", "0");
					request.addHeader("Host", connection.uri.getHost());
				
				}
				
				((ClientConnectionOperator) connection.connectionOperator).openConnection(
					connection.connection,
					connection.host,
					null,
					connection.httpContext,
					connection.params);
				
				connection.sendAuthenticated((BasicHttpRequest) request);
				
				// The Content-Length header is replaced after authentication, so the sent headers
				// declare the full 1073741824-byte body.
				request.setHeader("Content-Length", "1073741824");
				connection.connection.sendRequestHeader(request);
				connection.connection.flush();
				connection.outputStream = connection.connection.getSocket().getOutputStream();
				
				// Notifies only after outputStream is assigned, so the waiting loop sees the
				// change.
				synchronized (connection.startLock) {
					
					connection.startLock.notifyAll();
				
				}
				
				if (isInterrupted()) {
					throw (new InterruptedException());
				}
				
				// Blocks until the response header arrives, then drains the entity; any status but
				// 200 is reported as an error.
				HttpResponse response = connection.connection.receiveResponseHeader();
				connection.connection.receiveResponseEntity(response);
				HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					entity.consumeContent();
				}
				
				if (response.getStatusLine().getStatusCode() != 200) {
					throw (new IOException("IN channel request failed: " + response.getStatusLine()));
				}
			
			} catch (Exception ex) {
				
				// Errors go to the forwarder when one is set and are not rethrown.
				TsgProvider.ErrorCallback callback = connection.errorForwarder;
				if (null != callback) {
					callback.onError(ex);
				}
			
			} finally {
				
				try {
				
					connection.connection.close();
				
				} catch (IOException ex) {
				
					ex.printStackTrace();
				
				}
				
				// Setting finished under startLock and notifying lets startThreadAndWait return
				// even when setup failed.
				synchronized (connection.startLock) {
				
					finished = true;
					connection.startLock.notifyAll();
				
				}
			
			}
		
		}
		
		private final WeakReference<RpcInChannel> connectionRef;
		private boolean finished;
		
	}

	private OutputStream outputStream;
	private final Object writeLock;
	private final Object windowLock;
	private final Object startLock;
	private final UUID channelUuid;
	private int bytesSent;
	private final int windowSize;
	int receiveWindow;
	/**
	 * Starts at zero, so writeData blocks until acknowledgeFlow or same-package code sets a
	 * window.
	 */
	int availableWindow;
	private final int ackLimit;
	/**
	 * The largest window acknowledgeFlow accepts.
	 */
	int windowLimit;
	private int totalBytesWritten;
	
}
