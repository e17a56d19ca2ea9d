/*
 * Four-byte RTS version header: one byte packs the major version in its high nibble and the minor
 * in its low nibble, then comes a flags byte, then two bytes that read skips. DEFAULT is version
 * 1.0 with no flags.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class RtsVersionHeader {
	int majorVersion;
	int minorVersion;
	int flags;

	public static final RtsVersionHeader DEFAULT;

	static {
		DEFAULT = new RtsVersionHeader();
		DEFAULT.majorVersion = 1;
		DEFAULT.minorVersion = 0;
		DEFAULT.flags = 0;
	}

	public final int write(GrowableByteBuffer writer, int p) {
		// n starts at p+3, so for p=0 the flags go to capacity-3 and the version byte to
		// capacity-4. The last two of the four bytes are counted but not written here, and p+4 is
		// returned.
		int n = p + 2 + 1;
		final int flags = this.flags;
		writer.ensureCapacity(n);
		writer.buffer.put(writer.buffer.capacity() - n,
				(byte) (flags & 0xFF));
		n += 1;
		int majorVersion = this.majorVersion;
		// Version 1.0 packs to 0x10: 1 shifted left by 4, OR'd with minor 0.
		majorVersion <<= 4;
		majorVersion |= (this.minorVersion);
		writer.ensureCapacity(n);
		writer.buffer.put(writer.buffer.capacity() - n,
				(byte) (majorVersion & 0xFF));
		return n;
	}

	public final void read(InputStream inputStream) throws IOException {
		int majorVersion = inputStream.read();
		this.majorVersion = (majorVersion >> 4) & 0xF;
		this.minorVersion = majorVersion & 0xF;
		this.flags = inputStream.read();
		inputStream.read();
		inputStream.read();
	}
}
