/*
 * Device entry whose device name is the given text and whose payload is that text as ASCII
 * followed by one zero byte. name keeps the separate dialog name.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public abstract class NullTerminatedAsciiString extends DeviceIoDispatcher {
	public final String name;
	private final String text;

	public NullTerminatedAsciiString(String dialogName, String text) {
		this.name = dialogName;
		this.text = text;
	}

	@Override
	protected final String getDeviceName() {
		return text;
	}

	@Override
	protected final byte[] getPayload() {
		try {
			byte[] textAsBytes = text.getBytes("ASCII");

			// One byte longer than the text to hold the terminator, so "abc" gives 4 bytes: a, b,
			// c, 0.
			byte[] payload = new byte[textAsBytes.length + 1];
			System.arraycopy(textAsBytes, 0, payload, 0, textAsBytes.length);
			payload[payload.length - 1] = 0;
			return payload;
		} catch (UnsupportedEncodingException e) {
			// ASCII is a charset every Java runtime must support, so this path is not expected to
			// run.
			throw new RuntimeException(e);
		}
	}
}
