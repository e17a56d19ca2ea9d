package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * The remote-assistance chat sub-channel "70": each message is UTF-16LE text, passed to the
 * listener without a trailing NUL.
 */
public final class ChatChannel extends RemoteAssistanceChannel.ChannelHandler {

	public final RemoteAssistanceChannel channel;
	private final SessionTextListener listener;

	public ChatChannel(RemoteAssistanceChannel channel, SessionTextListener listener) {
		this.channel = channel;
		this.listener = listener;
	}

	@Override
	public final String getName() {
		return "70";
	}

	@Override
	public final void handle(ReceivingBuffer buffer, int offset, int length) throws RdplibException {
		String text = buffer.getUnicodeString(offset, length);
		int nullIndex = text.indexOf(0);
		if (nullIndex >= 0) {
			text = text.substring(0, nullIndex);
		}
		if (listener != null) {
			listener.onText(text);
		}
	}
}
