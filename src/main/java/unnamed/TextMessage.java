package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Writes a chat message for the sub-channel "70": UTF-16LE text with a terminating NUL.
 */
public final class TextMessage {

	private TextMessage() {
	}

	public static int write(GrowableByteBuffer buffer, String text) {
		final byte[] bytes = (text + "\0").getBytes(StandardCharsets.UTF_16LE);
		buffer.putBytes(bytes.length, bytes);
		return bytes.length;
	}
}
