/*
 * Wire codec whose reads and rendering do nothing and return 0; writeTo puts a zero word at offset
 * 4 and the length at offset 8, returning 8.
 */
package unnamed;

public final class LengthPrefixedBlock implements WireCodec {

	@Override
	public final int applyTo(GraphicsRenderer renderer) {
		return 0;
	}

	@Override
	public final int readFrom(ReceivingBuffer buffer, int offset) {
		return 0;
	}
	
	@Override
	public final int writeTo(GrowableByteBuffer buffer) {
		// zero placeholder followed by the length
		buffer.putIntLittleEndian(4,0);
		buffer.putIntLittleEndian(8,this.length);
		return 8;
	}

	int length;
	int reserved;
}
