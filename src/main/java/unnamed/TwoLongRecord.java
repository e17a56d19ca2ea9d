/*
 * A kind-1 record holding two longs. readFrom reads firstValue then secondValue as 8 little-endian
 * bytes each and discards 12 more bytes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class TwoLongRecord extends RecordBase {

	/**
	 * Returns the kind of record.
	 * 
	 * @return The kind of record
	 */
	@Override
	public final int getValue() {
		return (1);
	}

	@Override
	public final int writeValue(GrowableByteBuffer writer, int position) {
	
		// Example from position 0: capacity is ensured to 12, secondValue goes at 20, firstValue
		// at 28, and 28 goes to the base write.
		position += 12;
		writer.ensureCapacity(position);
		position += 8;
		writer.putLong(position, secondValue);
		position += 8;
		writer.putLong(position, firstValue);
		return (super.writeValue(writer, position));
	
	}
	
	@Override
	public final void readFrom(InputStream inputStream) throws IOException {
	
		firstValue = BcDecoderFactory.readLittleEndian(inputStream, 8);
		secondValue = BcDecoderFactory.readLittleEndian(inputStream, 8);
		// Reads and discards 12 single bytes, ignoring their return values.
		for (int i = 0; i < 12; i++)
			inputStream.read();
	
	}

	private long firstValue;
	private long secondValue;
	
}
