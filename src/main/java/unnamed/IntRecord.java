/*
 * A kind-2 record carrying one int, written and read as 4 little-endian bytes. Dispatch hands the
 * record to the handler's onIntRecord.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.nio.ByteOrder;

public final class IntRecord extends PduRecord {

	public int value;

	public IntRecord() {
	}

	/**
	 * The byte argument is ignored; it only selects this constructor, which presets the value.
	 */
	public IntRecord(byte dummy) {
		this.value = 47;
	}

	/**
	 * Returns the kind of record.
	 * 
	 * @return The kind of record
	 */
	@Override
	public final int getValue() {
		return (2);
	}

	@Override
	public final int write(GrowableByteBuffer buffer, int position) {
	
		// Stores the value at position + 4 and passes that advanced position on to the base write.
		buffer.putIntLittleEndian(position + 4, value);
		return (super.write(buffer, position + 4));
	
	}

	@Override
	public final int read(ReceivingBuffer buffer, int position) {
	
		buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		// Reads at the absolute position, so the buffer's own position is left as it is.
		this.value = buffer.buffer.getInt(position);
		position += 4;
		return (position);
	
	}

	@Override
	public final void dispatch(ControlChannelHandler handler) throws RdplibException {
		handler.onIntRecord(this);
	}

}
