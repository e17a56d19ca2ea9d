/*
 * Writes a tag value in front of an already written payload and passes the result to the
 * DynamicChannelManager. valueType selects a 1, 2 or 4 byte little-endian value. A marker byte
 * follows, and subclasses supply reset and decode.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;

/**
 * A tagged value written in front of a payload.
 */
public abstract class TaggedValue2 {

	DynamicChannelManager sink;

	/** Tag value */
	int value;

	/** Size code of the tag value */
	int valueType;

	public final void encode(GrowableByteBuffer writer, int offset, int headerSize) throws IOException, RdplibException, InterruptedException{
		// Rejects the write when valueType plus headerSize plus one exceeds 1600.
		if (valueType + headerSize + 1 > 1600) {
			throw new RuntimeException();
		}
		DynamicChannelManager sink = this.sink;
		int vtag = this.value;
		int value = this.valueType;
		int position;
		switch (value) {
		case 0x00: {
			/* UINT8 */
			position = offset + 1;
			writer.ensureCapacity(position);
			writer.buffer.put(writer.buffer.capacity() - position, (byte) vtag);
			break;
		}
		case 0x01: /* UINT16 */
			position = offset + 2;
			writer.putShortLittleEndian(position, vtag);
			break;
		case 0x02: /* UINT32 */
		case 0x03:
			position = offset + 4;
			writer.putIntLittleEndian(position, vtag);
			break;
		default:
			throw new RuntimeException();
		}
		position++;
		// The marker byte is valueType with 0x30 added in; for example, UINT16 gives 0x31.
		writer.putByte(position, value | 0x30);
		// The length passed is the tag bytes plus the header. For UINT16, position is offset plus
		// 3, so the length is 3 plus headerSize.
		sink.send(writer, position, position - offset + headerSize, false);
	}

	public abstract void reset();

	public abstract void decode(ReceivingBuffer reader, int offset) throws IOException, RdplibException, InterruptedException;
	
}
