/*
 * An RTS command of type 0xA with no body of its own: write defers wholly to the base class and
 * read consumes nothing.
 */
package unnamed;

import java.io.InputStream;

public final class HeaderWriter extends RtsCommand {

	@Override
	public final int write(final GrowableByteBuffer buffer, final int offset) {
		int offset2 = offset;
		return super.write(buffer, offset2);
	}

	@Override
	public final void read(final InputStream stream) {
	}

	@Override
	public final int getType() {
		return 0xa;
	}

}
