/*
 * Serves bytes from one internal heap ByteBuffer that subclasses refill through fill, so a read of
 * any size comes from one contiguous array. consume does the core work. It makes sure count bytes
 * are buffered, moves past them and returns their absolute index in array. The typed readers then
 * decode from that index in big-endian order.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Buffered StreamReader that refills its buffer through fill(int).
 */
public abstract class ByteStreamReader implements StreamReader {
	/**
	 * Both fields are replaced when the buffer grows, so callers must not keep an old array
	 * reference across a consume call.
	 */
	public byte[] array;
	public ByteBuffer buffer = null;
	protected int arrayOffset = 0;
protected int chunkSize;
	public ByteStreamReader(int chunkSize)
	{
		super();
		this.chunkSize = chunkSize;
	}
	protected void onAllocated() {}

	/**
	 * Called with the buffer in write mode, positioned just after the bytes still unread. The flip
	 * that follows makes everything written so far readable.
	 */
	protected abstract void fill(int count) throws IOException, InterruptedException;
	@Override
	public final byte[] getArray() {
		return array;		
	}
	/**
	 * Makes sure count bytes are buffered, consumes them and returns their offset in the array.
	 */
	@Override
	public final int consume(int count) throws IOException, InterruptedException {
		if (null == buffer || count > buffer.remaining()) {
			// compact moves the unread bytes to the front. That only works when count fits the
			// existing capacity.
			if (null != buffer && count <= buffer.capacity()) {
				buffer.compact();
			}
			else {
				// The new buffer is at least chunkSize long. Example: with chunkSize 4096, a
				// 10000-byte request allocates 10000.
				ByteBuffer buf = ByteBuffer.allocate(Math.max(chunkSize, count));
				if(!buf.hasArray())
					new RuntimeException();
				if (null != buffer) {
					final int ra = buffer.remaining();
					// Copies the unread bytes to the front of the new buffer so none are lost. The
					// position is then set after them so fill appends.
					System.arraycopy(buffer.array(), buffer.arrayOffset() + buffer.position(), buf.array(), buf.arrayOffset(), ra);
					((Buffer) buf).position(ra);
				}
				buffer = buf;
				array = buffer.array();
				arrayOffset = buf.arrayOffset();
				buffer.order(ByteOrder.BIG_ENDIAN);
				// Runs after array and arrayOffset have been replaced.
				onAllocated();
			}
			fill(count);
			((Buffer) buffer).flip();
		}
		// The position before the skip is the start of the consumed bytes.
		int ret = buffer.position();
		((Buffer) buffer).position(ret + count);
		// The index is usable on array. ByteBuffer.allocate gives arrayOffset 0, so the same
		// number also works with the buffer's absolute gets.
		int ret1 = arrayOffset + ret;
		return ret1;
	}
	@Override
	public final int readByte() throws IOException, InterruptedException {
		int ret = consume(1);
		return array[ret] & 0xFF;
	}
	@Override
	public final String readString(int count) throws IOException, InterruptedException {
		try {
			int ret = consume(count);
			// The bytes are decoded as ASCII; UnsupportedEncodingException is rethrown unchecked.
			return new String(array, ret, count, "ASCII");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	@Override
	public final int readShort() throws IOException, InterruptedException {
		int ret = consume(2);
		// Masked to 0..65535; readInt below stays signed.
		return buffer.getShort(ret) & 0xFFFF;
	}
	@Override
	public final int readInt() throws IOException, InterruptedException {
		int ret = consume(4);
		return buffer.getInt(ret);
	}
	@Override
	public final byte[] readBytes(int count) throws IOException, InterruptedException {
		int ret = consume(count);
		byte[] readBytes = new byte[count];
		System.arraycopy(array, ret, readBytes, 0, count);
		return readBytes;
	}
		@Override
		public final void skipBytes(int count) throws IOException, InterruptedException {
			consume(count);
	}
}
