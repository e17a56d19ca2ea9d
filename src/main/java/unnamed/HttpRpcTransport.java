/*
 * Runs an RPC connection over HTTPS through a gateway using two kinds of channel: RpcInChannel
 * objects that send data and RTS PDUs, and RpcOutChannel objects that deliver received PDUs. open
 * creates one of each, registers the sending channel by id, and starts a WriterThread that drains
 * writeQueue onto currentChannel. dispatchPdu decodes incoming RTS control PDUs and drives channel
 * replacement. A new receiving channel waits in pendingInChannel until read adopts it at EOF. A
 * new sending channel waits in nextChannel until commitChannelSwitch swaps it in, and write blocks
 * on writeLock during that swap.
 */
package unnamed;

import com.fenreto.rdplib.CertificateManager;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rpc.RpcException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.auth.NTCredentials;
import org.apache.http.client.utils.URIUtils;

public final class HttpRpcTransport implements StreamHandler {
	private String serverName;
	private WriterThread writerThread;

	/**
	 * These are fresh random ids for each open; every replacement channel created later is given
	 * the same ids.
	 */
	private UUID connectionId, secondaryConnectionId;
	/**
	 * These are the channels data is read from. read pulls PDUs from inChannel, and
	 * pendingInChannel holds a replacement created by dispatchPdu until read switches to it; both
	 * are guarded by channelLock.
	 */
	private RpcOutChannel inChannel, pendingInChannel;
	/**
	 * Volatile because WriterThread reads it on every loop while commitChannelSwitch replaces it.
	 */
	volatile RpcInChannel currentChannel;
	/**
	 * The sending channel being bound by switchChannel; it is null outside a switch, and the
	 * window-copy branches of dispatchPdu need it set.
	 */
	private RpcInChannel nextChannel;
	/**
	 * True from switchChannel until commitChannelSwitch; while it is set, write waits on
	 * writeLock.
	 */
	private boolean switchingChannel;
	private final NTCredentials credentials;
	private final String username;
	private final String password;

	private final String domain;
	private final URI uri;
	private Object channelLock = new Object();

	/**
	 * Maps a channel UUID to its RpcInChannel so flow-control acks reach the right sending
	 * channel; every access synchronizes on the map itself.
	 */
	private HashMap channelsById = new HashMap();

	private Object switchLock = new Object();

	private Object writeLock = new Object();

	volatile LinkedBlockingQueue<Encodable> writeQueue = new LinkedBlockingQueue<Encodable>();

	TsgErrorForwarder errorListener;
	private X509TrustManager trustManager;
	/**
	 * Set at the end of open and cleared by close; write, read and the queuing branches of
	 * dispatchPdu throw while it is false.
	 */
	boolean attached = false;

	private ChannelListener settings;

	public HttpRpcTransport(String serverName, String rdgHostname,
			String rdgPath, String domain, String username, String password,
			DatabaseCertificateManager certManager,
			TsgErrorForwarder errorListener, ChannelListener settings) {
		if (AppGlobals.debugEnabled) {
			System.out
					.println("Entering HttpRpcTransport.HttpRpcTransport");
		}

		this.serverName = serverName;

		this.domain = domain;
		this.username = username;
		this.password = password;
		// With a certificate manager, server certificates are checked by
		// CertificateManager.ServerTrustManager; without one, a TrustAllManager is used.
		if (certManager != null) {
			// the certificate names the host, not the "host:port" of the gateway address
			trustManager = new CertificateManager.ServerTrustManager(certManager,
					URI.create("https://" + rdgHostname).getHost());
		} else {
			this.trustManager = new TrustAllManager();
		}
		this.errorListener = errorListener;
		this.settings = settings;

		// NTCredentials takes user, password, workstation and domain, so the gateway host is
		// passed in the workstation slot.
		credentials = new NTCredentials(this.username, this.password,
				rdgHostname, this.domain);

		try {
			this.uri = URIUtils.createURI("https", rdgHostname, -1,
					"/rpc/rpcproxy.dll", rdgPath, null);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final void open() throws IOException,
			InterruptedException, RdplibException {

		if (AppGlobals.debugEnabled) {
			System.out.println("Entering HttpRpcTransport.connect");
		}

		// open may run only once until close resets attached.
		if (attached) {
			throw new RpcException("Transport already attached.");
		}

		connectionId = UUID.randomUUID();
		secondaryConnectionId = UUID.randomUUID();

		currentChannel = new RpcInChannel(serverName, this, connectionId,
				secondaryConnectionId, uri, credentials, errorListener,
				settings);
		inChannel = new RpcOutChannel(serverName, this, connectionId,
				uri, credentials, errorListener, settings);

		writerThread = new WriterThread(this);

		// Registered before any traffic so that handleFlowControlAck finds acks that name this
		// channel's id.
		channelsById.put(currentChannel.id, currentChannel);

		currentChannel.sendSetupRequest();
		inChannel.connect();

		// The writer starts only after both channels are set up, and attached becomes true last,
		// so an exception in either step leaves the transport unattached.
		writerThread.start();
		attached = true;
	}

	@Override
	public final void close() {
		if (AppGlobals.debugEnabled) {
			System.out.println("Entering HttpRpcTransport.close");
		}

		try {
			// The interrupt ends WriterThread, because an InterruptedException from its poll exits
			// run.
			if (writerThread != null) {
				writerThread.interrupt();
			}

			// Held so that read cannot swap pendingInChannel into inChannel while they are being
			// shut down.
			synchronized (channelLock) {
				if (pendingInChannel != null) {
					pendingInChannel.shutdown();
				}

				if (inChannel != null) {
					inChannel.shutdown();
				}
			}

			if (currentChannel != null) {
				currentChannel.shutdown();
			}
		} finally {
			// In finally so the transport counts as detached even when a shutdown throws.
			attached = false;
		}
	}

	@Override
	public final void write(ByteBuffer buffer) throws IOException,
			InterruptedException {
		if (!attached)
			throw new RpcException("Transport not attached.");
		synchronized (writeLock) {
			// Blocks while a sending-channel switch is in progress; commitChannelSwitch clears the
			// flag and calls notifyAll on writeLock.
			while (switchingChannel) {
				writeLock.wait();
			}

			// Sends the bytes from index 0 up to the limit of the backing array, whatever the
			// buffer's position is.
			currentChannel.writeData(buffer.array(), buffer.limit());
		}
	}

	@Override
	public final void read(ByteBuffer buffer) throws IOException,
			InterruptedException {
		if (!attached)
			throw new RpcException("Transport not attached.");
		boolean result;
		// A negative readPdu result means the receiving channel reached EOF; if a replacement is
		// pending it becomes inChannel and the read is retried once on it.
		if ((result = inChannel.readPdu(buffer) < 0)) {
			boolean switched = false;
			synchronized (channelLock) {
				if (pendingInChannel != null) {
					inChannel = pendingInChannel;
					pendingInChannel = null;
					switched = true;
				}
			}

			if (switched) {
				result = inChannel.readPdu(buffer) < 0;
			}
		}

		if (result) {
			// EOF with no pending replacement, or a second EOF on the replacement, ends in this
			// IOException.
			throw new IOException("OUT channel is in EOF state.");
		}
	}

	// Dispatches an incoming RTS PDU by its header flags and command layout.
	final void dispatchPdu(PrefixedInputStream in, RpcOutChannel outChannel)
			throws IOException, InterruptedException {
		// trailerLength gives the number of commands that follow, and attributeLength is the flags
		// value the switch below selects on.
		RtsHeader header = new RtsHeader();
		header.readFrom(in);

		RtsCommand[] cmds = new RtsCommand[header.trailerLength];
		for (int i = 0; i < header.trailerLength; i++) {
			// Each command starts with its 4-byte little-endian type, which picks the subclass
			// that then reads its own body.
			cmds[i] = RtsCommand.create((int) BcDecoderFactory
					.readLittleEndian(in, 4));
			cmds[i].read(in);
		}

		// Flag and command combinations that match no branch below are decoded and then ignored.
		switch (header.attributeLength) {
		case 2:
			switch (cmds.length) {
			case 1:
				if (cmds[0].getType() == 1) {
					FlowControlAckCommand cmd = (FlowControlAckCommand) cmds[0];
					handleFlowControlAck(cmd);
				}

				break;
			case 2:
				if (cmds[0].getType() == 13
						&& cmds[1].getType() == 1) {
					DestinationCommand destCmd = (DestinationCommand) cmds[0];
					// Every destination check in this method requires 0; any other value throws
					// RpcException.
					if (destCmd.destination != 0) {
						throw new RpcException(
								"Received Destination command in FlowControlAckWithDestination with incorrect destination: "
										+ destCmd.destination);
					}

					handleFlowControlAck((FlowControlAckCommand) cmds[1]);
				}

				break;
			}

			break;
		case 0:
			switch (cmds.length) {
			case 2:
				if (cmds[0].getType() == 13
						&& cmds[1].getType() == 10) {
					DestinationCommand destCmd = (DestinationCommand) cmds[0];
					if (destCmd.destination != 0) {
						throw new RpcException(
								"Received Destination command in OUT_R2/A6 RTS PDU with incorrect destination: "
										+ destCmd.destination);
					}
					// pendingInChannel must already have been set by the flags-4 branch. Its id
					// goes into a PDU queued for WriterThread, while the reply below is written
					// straight to the pending channel's stream.
					UuidSecurityHandler pdu = new UuidSecurityHandler(pendingInChannel.id);
					if (!attached) {
						throw new RpcException("Transport not attached.");
					}
					writeQueue.put(pdu);

					// Reply directly on the pending channel
					RpcOutChannel channel = pendingInChannel;
					GrowableByteBuffer writer = new GrowableByteBuffer();
					// The reply holds one EmptyCommand (type 7) with flags 1. The encoded bytes
					// sit at the end of the buffer, so they are sent starting at capacity minus
					// length.
					int n = new EmptyCommand().write(writer, 0);
					RtsHeader responseHeader = new RtsHeader();
					responseHeader.headerByte0 = 5;
					responseHeader.headerByte1 = 0;
					responseHeader.headerByte2 = 20;
					responseHeader.headerByte3 = 3;
					responseHeader.secondaryLength = 0;
					responseHeader.dataLength = 0;
					responseHeader.primaryLength = n + 20;
					responseHeader.attributeLength = 1;
					responseHeader.trailerLength = 1;
					int length = responseHeader.writeTo(writer, n);
					channel.outputStream.write(writer.buffer.array(),
							writer.buffer.capacity() - length, length);
					channel.outputStream.flush();
				}

				break;
			case 1:
				switch (cmds[0].getType()) {
				case 13:
					DestinationCommand destCommand = (DestinationCommand) cmds[0];
					if (destCommand.destination != 0) {
						throw new RpcException(
								"Received Destination command in IN_R2/A4 RTS PDU with incorrect destination: "
										+ destCommand.destination);
					}
					// IN_R2/A4: the new sending channel takes the current channel's window limit
					// and receive window before the switch is committed; nextChannel must have
					// been set by switchChannel.
					nextChannel.availableWindow = nextChannel.windowLimit = currentChannel.windowLimit;
					nextChannel.receiveWindow = currentChannel.receiveWindow;

					commitChannelSwitch();

					break;
				case 10: {
					// Reply directly on the pending channel, then mark the current one closed
					RpcOutChannel channel = pendingInChannel;
					GrowableByteBuffer writer = new GrowableByteBuffer();
					// The reply carries a HeaderWriter command with flags 0. After it is flushed,
					// the ring buffer of the channel this PDU arrived on is closed and its waiters
					// are woken.
					int n = new HeaderWriter().write(writer, 0);
					RtsHeader responseHeader = new RtsHeader();
					responseHeader.headerByte0 = 5;
					responseHeader.headerByte1 = 0;
					responseHeader.headerByte2 = 20;
					responseHeader.headerByte3 = 3;
					responseHeader.secondaryLength = 0;
					responseHeader.dataLength = 0;
					responseHeader.primaryLength = n + 20;
					responseHeader.attributeLength = 0;
					responseHeader.trailerLength = 1;
					int length = responseHeader.writeTo(writer, n);
					channel.outputStream.write(writer.buffer.array(),
							writer.buffer.capacity() - length, length);
					channel.outputStream.flush();
					ByteRingBuffer ringBuffer = outChannel.ringBuffer;
					synchronized (ringBuffer.lock) {
						ringBuffer.closed = true;
						ringBuffer.lock.notifyAll();
					}
					break;
				}
				}
				break;
			case 4:
				// IN_R1/A4 carries destination, version, a type-0 record with the window size and
				// a type-2 element with the receive window; the last two become the next channel's
				// limits.
				if (cmds[0].getType() == 13
						&& cmds[1].getType() == 6
						&& cmds[2].getType() == 0
						&& cmds[3].getType() == 2) {

					DestinationCommand destCommand = (DestinationCommand) cmds[0];
					VersionPdu2 versionCommand = (VersionPdu2) cmds[1];
					IntRecord2 windowSizeRecord = (IntRecord2) cmds[2];
					Int32Element ackWithDestinationCommand = (Int32Element) cmds[3];

					if (destCommand.destination != 0) {
						throw new RpcException(
								"Received Destination command in IN_R1/A4 RTS PDU with incorrect destination: "
										+ destCommand.destination);
					}

					// Only the version held by VersionPdu2.INSTANCE is accepted.
					if (versionCommand.version != VersionPdu2.INSTANCE.version) {
						throw new RpcException(
								"Received Version command in IN_R1/A4 RTS PDU with unsupported vesrion: "
										+ versionCommand.version);
					}

					nextChannel.availableWindow = nextChannel.windowLimit = windowSizeRecord.value;
					nextChannel.receiveWindow = ackWithDestinationCommand.value;

					commitChannelSwitch();
				}
				break;
			}

			break;
		case 4:
			switch (cmds.length) {
			case 1:
				if (cmds[0].getType() == 13) {
					DestinationCommand destCommand = (DestinationCommand) cmds[0];
					if (destCommand.destination != 0) {
						throw new RpcException(
								"Received Destination command in OUT_R1/A2 or OUT_R2/A2 RTS PDU with incorrect destination: "
										+ destCommand.destination);
					}
					// Open a replacement OUT channel for the current one
					synchronized (channelLock) {
						// The channel being replaced loses its credentials. The replacement gets
						// the transport's credentials and is asked to replace inChannel by its id.
						inChannel.credentials = null;
						pendingInChannel = new RpcOutChannel(serverName, this,
								connectionId, uri, credentials, errorListener,
								settings);
						pendingInChannel.replaceChannel(inChannel.id);
					}
				}

				break;
			}

			break;
		case 32:
			switch (cmds.length) {
			case 1:
				if (cmds[0].getType() == 10) {
					// Flags 32 with a single type-10 command closes this channel's ring buffer and
					// wakes any thread waiting on its lock.
					ByteRingBuffer ringBuffer = outChannel.ringBuffer;
					synchronized (ringBuffer.lock) {
						ringBuffer.closed = true;
						ringBuffer.lock.notifyAll();
					}
				}

				break;
			}

			break;
		case 16:
			switch (cmds.length) {
			case 3:
				if (cmds[0].getType() == 13
						&& cmds[1].getType() == 6
						&& cmds[2].getType() == 2) {

					DestinationCommand destCommand = (DestinationCommand) cmds[0];
					VersionPdu2 versionCommand = (VersionPdu2) cmds[1];

					if (destCommand.destination != 0) {
						throw new RpcException(
								"Received Destination command in IN_R1/A6 RTS PDU with incorrect destination: "
										+ destCommand.destination);
					}

					if (versionCommand.version != VersionPdu2.INSTANCE.version) {
						throw new RpcException(
								"Received Version command in IN_R1/A6 RTS PDU with unsupported vesrion: "
										+ versionCommand.version);
					}

					// IN_R1/A6: queues a ConnectPduEncoder carrying the pending receiving
					// channel's id; pendingInChannel must already be set.
					ConnectPduEncoder pdu = new ConnectPduEncoder(pendingInChannel.id);
					if (!attached) {
						throw new RpcException("Transport not attached.");
					}
					writeQueue.put(pdu);
				}

				break;
			}

			break;
		}
	}

	private void handleFlowControlAck(FlowControlAckCommand cmd)
			throws RpcException {
		RpcInChannel channel = null;
		synchronized (channelsById) {
			// An unknown id yields null, and the ack is dropped.
			channel = (RpcInChannel) channelsById
					.get(cmd.connectionId.uuid);
		}

		if (channel != null) {
			// The window comes first and the byte count second, in the order acknowledgeFlow takes
			// them.
			channel.acknowledgeFlow(cmd.availableWindow, cmd.bytesReceived);
		}
	}

	final void switchChannel(UUID channelId) {
		synchronized (switchLock) {
			// A call while a switch is pending does nothing, so at most one nextChannel exists at
			// a time.
			if (!switchingChannel) {

				RpcInChannel currentChannel = null;
				synchronized (channelsById) {
					currentChannel = (RpcInChannel) channelsById
							.get(channelId);
				}
				if (currentChannel != null) {
					// The channel being replaced loses its credentials; if its id is not
					// registered, this step is skipped.
					currentChannel.credentials = null;
				}
				nextChannel = new RpcInChannel(serverName, this,
						connectionId, secondaryConnectionId, uri,
						credentials, errorListener, settings);
				synchronized (channelsById) {
					// Registered before the bind request so that acks for the new channel can
					// already be routed.
					channelsById.put(nextChannel.id, nextChannel);
				}

				nextChannel.sendBindRequest(channelId);

				// Set last; from here on, write blocks until commitChannelSwitch.
				switchingChannel = true;
			}
		}
	}

	private void commitChannelSwitch() throws IOException {
		// Holding writeLock keeps write out while the close request goes on the old channel and
		// currentChannel is replaced.
		synchronized (writeLock) {

			currentChannel.sendCloseRequest(nextChannel.id);
			synchronized (channelsById) {
				channelsById.remove(currentChannel.id);
			}

			synchronized (switchLock) {
				currentChannel = nextChannel;
				nextChannel = null;

				switchingChannel = false;

				// Wakes the threads blocked in write; this is allowed here because writeLock is
				// held.
				writeLock.notifyAll();
			}

		}
	}

	@Override
	protected final void finalize() throws Throwable {
		try {
			// Stops the writer and waits for it to end; an interrupted join is printed and retried
			// until the thread has finished.
			if (writerThread != null) {
				writerThread.interrupt();
				boolean retry = true;
				while (retry) {

					try {
						writerThread.join();
						retry = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		} finally {
			super.finalize();
		}
	}

	final SslSocketFactory createSslContext() {
		SSLContext context;
		try {
			context = SSLContext.getInstance("TLS");
			// Null key managers and a null SecureRandom make SSLContext.init fall back to the
			// platform defaults, so only the server side is checked, by trustManager.
			context.init(null, new TrustManager[] { trustManager }, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		SslSocketFactory socketFactory = new SslSocketFactory(context, (byte) 0);
		socketFactory.hostnameVerifier = SslSocketFactory.allowAllVerifier;
		return socketFactory;
	}

	/**
	 * Sends queued PDUs, or keep-alives when nothing is queued, on the current sending channel
	 * until it is interrupted.
	 */
	static final class WriterThread extends Thread {

		/**
		 * Held weakly; run takes a strong reference once at the start and keeps it for the life of
		 * the thread.
		 */
		private WeakReference<HttpRpcTransport> transportRef;

		public WriterThread(HttpRpcTransport transport) {
			super("RTS PDU Writning Thread");
			transportRef = new WeakReference<HttpRpcTransport>(
					transport);
		}

		@Override
		public final void run() {
			HttpRpcTransport transport = (HttpRpcTransport) this.transportRef
					.get();
			try {
				while (true) {
					try {
						while (true) {
							// Waits up to half of the current channel's receiveWindow in
							// milliseconds; for example, a receiveWindow of 60000 waits 30000 ms.
							// currentChannel is read again on each pass, so PDUs follow a channel
							// switch.
							Encodable pdu = transport.writeQueue
									.poll(transport.currentChannel.receiveWindow / 2,
											TimeUnit.MILLISECONDS);
							if (pdu != null) {
								transport.currentChannel.writePdu(pdu);
							} else {
								// Nothing queued: send a keep-alive PDU
								transport.currentChannel
										.writePdu(DefaultEncoder.DEFAULT);
							}
						}
					} catch (IOException e) {
						// I/O failures are reported and the loop resumes; only an interrupt ends
						// the thread.
						if (transport.errorListener != null) {
							transport.errorListener.onError(e);
						}
					}
				}
			} catch (InterruptedException e) {
				// interrupted: stop writing
			}
		}
	}

}
