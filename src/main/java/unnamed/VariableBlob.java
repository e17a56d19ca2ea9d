/*
 * Octet-string AV block with identifier 10. readFields takes a 16-bit little-endian length and
 * then that many bytes, and write lays down the bytes followed by that length and the identifier.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A variable-length octet string.
 */
public final class VariableBlob extends AvIdBlock {
	/**
	 * Starts as 16 zero bytes, so a write before any read emits a 16-byte zero blob.
	 */
	private byte[] data = new byte[16];
	
	@Override
	public final int write(GrowableByteBuffer buffer, int offset) {
		final int next = offset + data.length;
		final byte[] b = data;
		buffer.ensureCapacity(next);
		((Buffer) buffer.buffer).position(buffer.buffer.capacity() - next);
		buffer.buffer.put(b);
		offset = next;
		offset += 2;
		buffer.putShortLittleEndian(offset, this.data.length);
		offset += 2;
		buffer.putShortLittleEndian(offset, 10);
		return offset;
	}
	
	@Override
	protected final void readFields(ByteBuffer buffer) {
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// The mask makes the length unsigned, so 0xFFFF yields 65535 bytes, not a negative size.
		this.data = new byte[0x0000_ffff & buffer.getShort()];
		buffer.get(this.data, 0, this.data.length);
	}

    @Override
    public final int getAvId() {
        return 10;
    }
}
