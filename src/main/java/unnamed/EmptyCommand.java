/*
 * RTS command of type 7 with no body: write adds nothing of its own and read consumes no bytes.
 */
package unnamed;

import java.io.InputStream;

public final class EmptyCommand extends RtsCommand {

	@Override
	public final int getType() {
		return 7;
	}

	@Override
	public final int write(GrowableByteBuffer writer, int p) {
		int ofs = p;
		return super.write(writer, ofs);
	}

	@Override
	public final void read(InputStream e) {

	}

}
