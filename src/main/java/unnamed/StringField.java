/*
 * Decodes a length-prefixed ASCII string from an RpcBuffer; write always throws.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;

public final class StringField implements RpcCodec {
	private String value;
	@Override
	public void write(RpcBuffer buf) {
		throw new RuntimeException();
	}
	@Override
	public void read(RpcBuffer buf) {
		final int position = buf.buffer.position();
		// Aligns to a two-byte boundary first: position 5 moves to 6, while an even position stays
		// where it is.
		final int misalignment = position % 2;
		if (misalignment > 0)
			((Buffer) buf.buffer).position(position + (2 - misalignment));
		// The text is decoded from size-1 bytes, but the position then skips all size bytes.
		final int size = 0xffff & (int)buf.buffer.getShort();
		try {
			value = new String(buf.buffer.array(), buf.buffer.arrayOffset() + buf.buffer.position(), size-1, "ASCII");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		((Buffer) buf.buffer).position(buf.buffer.position() + size);
	}
}
