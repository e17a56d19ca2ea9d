/*
 * Multiplexes the Remote Assistance virtual channel named remdesk into named sub-channels. The
 * constructor registers the chat, session-init and session-control handlers in a map keyed by each
 * handler's name. processFullMessage reads each incoming header, resolves the name to a handler
 * and passes it the payload. sendMessage prefixes an outgoing payload with a header and sends it
 * through the base channel.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.remoteassistance.RemoteAssistanceParameters;
import com.fenreto.rdplib.remoteassistance.SessionInitChannelVersion1;

import java.nio.ByteOrder;
import java.util.HashMap;

public final class RemoteAssistanceChannel extends VirtualChannel {

	public final ChatChannel chatChannel;
	public final SessionInitChannelVersion1 controlHandler;
	public final RemoteAssistanceChannel2 sessionControl;
	/**
	 * Maps each sub-channel name to its handler; filled only in the constructor.
	 */
	private HashMap handlers;
	public final RdpSessionListener session;

	public RemoteAssistanceChannel(RdpLayer rdpLayer,
			CompressionDecoder compressionFilter, RemoteAssistanceParameters params,
			RdpSessionListener session, SessionTextListener sessionTextListener) {
		super(rdpLayer, compressionFilter);
		this.handlers = new HashMap();
		this.session = session;

		chatChannel = new ChatChannel(this, sessionTextListener);
		handlers.put(chatChannel.getName(), chatChannel);

		controlHandler = new SessionInitChannelVersion1(this, params.mPassword,
				params.mRaConnectionString, params.mPassStub, params.mExpertName);
		handlers.put(controlHandler.getName(), controlHandler);

		sessionControl = new RemoteAssistanceChannel2(this);
		handlers.put(sessionControl.getName(), sessionControl);
	}

	@Override
	public final String getName() {
		return "remdesk";
	}

	@Override
	public final int getId() {
		return -2138046464;
	}

	@Override
	protected final void processFullMessage(ReceivingBuffer buffer, int offset,
			int length) throws RdplibException {
		ChannelMessageHeader header = new ChannelMessageHeader();

		buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		// Byte size of the name field that follows the two header integers.
		int channelNameBytes = buffer.buffer.getInt(offset);
		offset += 4;
		buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		header.length = buffer.buffer.getInt(offset);
		offset += 4;
		// A name field of 2 bytes or less yields an empty name.
		if (channelNameBytes > 2) {
			String value = buffer.getUnicodeString(offset, channelNameBytes);
			// The name is cut at its first NUL, so a terminated name matches the registered key.
			int nullIndex = value.indexOf(0);
			if (nullIndex >= 0)
				header.channelName = value.substring(0, nullIndex);
			else 
				header.channelName = value;
		} else {
			header.channelName = "";
		}
		
		// The whole name field is skipped wherever the NUL was, so the payload starts right after
		// it.
		offset += channelNameBytes;

		ChannelHandler handler = (ChannelHandler) handlers.get(header.channelName);

		// An unknown name is reported on stderr and ends processing with a RuntimeException.
		if (handler == null) {
			System.err.println("Received Remote Assistance message on unexpected channel: "
					+ header.channelName);
			throw new RuntimeException();
		}

		// header.length, not the method's length argument, sets the payload size passed on.
		handler.handle(buffer, offset, header.length);
	}

	public final void sendMessage(String channelName, GrowableByteBuffer buffer,
			int offset, int length) {
		ChannelMessageHeader header = new ChannelMessageHeader();
		header.channelName = channelName;
		header.length = length;
		int off = header.write(buffer, offset);
		// Covers the header from offset to off plus the payload; for example, offset 0, off 24 and
		// length 100 give 124.
		int totalSize = off + length - offset;
		try {
			send(buffer, off, totalSize, false);
		} catch (Throwable thrown) {
			// rethrow only ever exits by throwing, so send's exception, checked or not, reaches
			// the caller unwrapped.
			throw rethrow(thrown);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception escape without a throws clause, and the
		// RuntimeException return type lets callers write throw rethrow(t).
		throw (T) thrown;
	}

	/**
	 * Sub-channel handler; getName supplies its key in the handlers map.
	 */
	public static abstract class ChannelHandler {
		public abstract String getName();

		public abstract void handle(ReceivingBuffer buffer, int offset, int length)
				throws RdplibException;
	}

	public static interface RemoteAssistanceListener {
		void onConnect();

		void onDisconnect();

		void onLogin();

		void onSessionStart();

		void onSessionEnd();

		void onError();
	}

}
