package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * RC_CTL authenticate record (type 3): the connection string, then the expert blob, each as
 * UTF-16LE with a terminating NUL. The blob is every item prefixed with its length and ';', e.g.
 * "9;NAME=Bob".
 */
public final class StringListBlock extends PduRecord {

	public String text;
	public List<String> items = new ArrayList<String>();

	@Override
	public final int getValue() {
		return 3;
	}

	@Override
	public final int write(GrowableByteBuffer buffer, int position) {
		StringBuilder blob = new StringBuilder();
		for (String item : items) {
			blob.append(item.length()).append(';').append(item);
		}
		position = FixedStringWriter.writeUnicodeString(buffer, blob.toString(), position, true);
		position = FixedStringWriter.writeUnicodeString(buffer, text, position, true);
		return super.write(buffer, position);
	}

	@Override
	public final int read(ReceivingBuffer buffer, int position) {
		// Only sent.
		throw new RuntimeException();
	}
}
