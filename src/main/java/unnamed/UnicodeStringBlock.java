/*
 * Writes text as UTF-16LE bytes, then their byte count and two zero ints, returning the final
 * offset.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Handles Unicode blocks.
 */
public final class UnicodeStringBlock implements Measurer {
	String text;
	int textLength;
	int reserved;

	@Override
	public final int measure(GrowableByteBuffer writer) {
		int offset = 0;
		byte[] utf8string;

		try {
			utf8string = text.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		// Example: "ab" encodes to 4 bytes, so the return is 4 + 12 = 16.
		offset = 0 + utf8string.length;
		writer.putBytes(offset, utf8string);
		offset += 4;
		writer.putIntLittleEndian(offset, utf8string.length);
		offset += 4;
		writer.putIntLittleEndian(offset, 0);
		offset += 4;
		writer.putIntLittleEndian(offset, 0);
		return offset;
	}
}
