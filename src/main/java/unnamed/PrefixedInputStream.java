/*
 * Input stream that replays the first 10 bytes of a prefix array and then reads from the wrapped
 * stream. A single read can return prefix bytes and source bytes together.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class PrefixedInputStream extends InputStream {

	private final byte[] prefix;
	private int prefixOffset;
	private int prefixRemaining;
	private byte[] singleByte = new byte[1];
	private final InputStream source;

	PrefixedInputStream(byte[] prefix, InputStream source) {
		super();
		this.prefix = prefix;
		this.prefixOffset = 0;
		// Only the first 10 bytes of prefix are replayed, whatever its length, so prefix must hold
		// at least 10 bytes.
		this.prefixRemaining = 10;
		this.source = source;
	}

	@Override
	public final int read() throws IOException {
		if (read(singleByte, 0, 1) == -1) {
			return -1;
		}
		// Masks the signed byte so values 128 to 255 come back positive, leaving -1 to mean end of
		// stream only.
		int i = singleByte[0];
		return i & 0xFF;
	}

	@Override
	public final int read(byte[] buffer, int offset, int length) throws IOException {
		if (buffer == null) {
			throw new NullPointerException();
		} else {
			if (offset < 0 || length < 0 || length > buffer.length - offset) {
				throw new IndexOutOfBoundsException();
			} else if (length == 0) {
				return 0;
			}
		}

		int result = 0;

		if (prefixRemaining > 0) {
			// For example, a 4-byte read with 10 prefix bytes left copies 4 and leaves 6; a
			// 16-byte read copies all 10 and asks the source for the other 6.
			int prefixCount = Math.min(length, prefixRemaining);
			System.arraycopy(prefix, prefixOffset, buffer, offset, prefixCount);
			prefixOffset += prefixCount;
			prefixRemaining -= prefixCount;
			length -= prefixCount;
			offset += prefixCount;

			result += prefixCount;
		}

		// length is reused for the source's count. -1 is returned only when the source is at its
		// end and no prefix bytes were copied, so 3 prefix bytes with an exhausted source return
		// 3.
		if (length > 0 && (length = source.read(buffer, offset, length)) != -1) {
			result += length;
		} else if (length == -1 && result == 0) {
			return -1;
		}
		return result;
	}

	@Override
	public final int available() {
		// Reports 0 even while prefix bytes remain.
		return 0;
	}

}
