/*
 * Splits a kind value into three bit fields and decodes a header whose layout depends on the
 * options bits. decode reads, in order: an optional 8-byte little-endian payload, a header field,
 * a size field (unless it is copied from the header field), a 1- to 4-byte value and a data field.
 * It returns the offset after the last of these.
 */
package unnamed;

import java.nio.ByteOrder;

public final class EncodedHeader {
	public int kind=0;
	private int level=0;
	public int options = 0;
	private long payload = 0;
	private boolean hasPayload = false;
	public FieldCodec headerField = new FieldCodec();
	public FieldCodec sizeField = new FieldCodec();
	public UnsignedIntEncoder valueField = new UnsignedIntEncoder();
	public FieldCodec dataField = new FieldCodec();
	public EncodedHeader(int kind)
	{
		// Bits 0-2 give kind, bits 3-6 give level and bits 7-15 give options. Example: 0x183
		// yields kind 3, level 0 and options 3.
		this.kind = kind & 0x7;
		level = (kind >> 3) & 0xF;
		options = (kind >> 7) & 0x1FF;
	}
	public final int decode(ReceivingBuffer stream, int currentIndex)
	{
		final int current = currentIndex;
		int next = current;
		if (0 != (options & 2)) {
			// The byte order set here stays on the shared buffer for later readers.
			stream.buffer.order(ByteOrder.LITTLE_ENDIAN);
			payload = stream.buffer.getLong(current);
			next += 8;
			hasPayload = true;
		}
		next = headerField.readFrom(stream, next);
		if (0 != (options & 1)) {
			// size is taken from the header field
			sizeField.value = headerField.value;
		}
		else {
			next = sizeField.readFrom(stream, next);
		}
		UnsignedIntEncoder encoder = valueField;
		// top two bits of the first byte give the number of extra bytes
		encoder.value = stream.buffer.get(next) & 0xFF;
		int index = next + 1;
		// Example: a first byte of 0x81 gives 2 extra bytes and a start of 1. The following bytes
		// 0x02 and 0x03 then make the value 0x010203.
		final int extraBytes = (encoder.value & 0xC0) >> 6;
		encoder.value &= 0x3F;
		for (int i = 0; i < extraBytes; i++) {
			encoder.value <<= 8;
			encoder.value |= stream.buffer.get(index) & 0xFF;
			index++;
		}
		next = dataField.readFrom(stream, index);
		return next;
	}
}
