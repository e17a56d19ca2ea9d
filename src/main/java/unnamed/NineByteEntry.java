/*
 * RtsCommand of type 9 with no body of its own: read consumes nothing and write defers entirely to
 * the base class.
 */
package unnamed;

import java.io.InputStream;

public final class NineByteEntry extends RtsCommand {

	public NineByteEntry() {
		super();
	}
	
	@Override
	public final int getType() { return 9; }

	@Override
	public final void read( InputStream in) {
	}
	
	@Override
	public final int write(GrowableByteBuffer writer,int offset) {
		return super.write(writer,offset);
	}
}
