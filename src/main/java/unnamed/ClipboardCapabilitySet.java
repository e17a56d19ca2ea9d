/*
 * Decodes and encodes a clipboard capability set: a little-endian 16-bit count, 2 pad bytes, then
 * per capability a 16-bit type, a 16-bit length and a body. parse fills the capabilities array
 * through caps, and write emits the same fields from that array. accept hands every capability in
 * the array to a clipboard channel, so the array must be filled, for example by parse, before
 * write or accept. Only type 1, decoded as IntPairRecord, is understood, and any other type aborts
 * parsing.
 */
package unnamed;

import java.nio.ByteOrder;

public final class ClipboardCapabilitySet extends BinaryStructure {

	Capability[] capabilities;

	@Override
	public final int size() {
		return 7;
	}

	@Override
	public final int parse(ReceivingBuffer buffer, int offset, int size) {
		return caps(buffer, offset);
	}

	private int caps(ReceivingBuffer dataStream, int offset) {
		int capsCount;

		// The byte order is set before each read so that the little-endian reads hold whatever
		// order was last left on the buffer.
		dataStream.buffer.order(ByteOrder.LITTLE_ENDIAN);
		capsCount = dataStream.buffer.getShort(offset) & 0xFFFF;
		offset += 2;

		offset += 2; /* pad */
		// A count of 0 gives an empty array, and caps returns offset + 4.
		capabilities = new Capability[capsCount];

		for (int i = 0; i < capsCount; i++) {
			CapabilityHeader header = new CapabilityHeader();
			dataStream.buffer.order(ByteOrder.LITTLE_ENDIAN);
			header.type = dataStream.buffer.getShort(offset) & 0xFFFF;
			offset += 2;
			dataStream.buffer.order(ByteOrder.LITTLE_ENDIAN);
			header.length = dataStream.buffer.getShort(offset) & 0xFFFF;
			offset += 2;

			switch (header.type) {
				case 1:
					capabilities[i] = new IntPairRecord();
					// The value returned by read is ignored; the offset moves by the declared
					// length instead.
					capabilities[i].read(dataStream, offset);
					// Example: a declared length of 12 skips an 8-byte body.
					offset += header.length - 4;// 4 is for the type + length
												// header parts
					break;
				default:
					// Any type other than 1 throws, leaving the array partly filled.
					throw new RuntimeException(
							"Unkwnown RDP clipboard capability type: "
									+ header.type);
			}
		}
		return offset;
	}

	@Override
	public final int write(GrowableByteBuffer buffer) {
		int lengthAccumulator = 0;

		// Walks the capabilities from last to first. For each one it places the body, then its
		// length, then its type, which is the reverse of the order in which caps reads them; each
		// 2-byte field is put after a 2-byte advance.
		for (int i = capabilities.length - 1; i >= 0; i--) {
			int offset = lengthAccumulator;

			lengthAccumulator = capabilities[i].write(buffer, lengthAccumulator);
			// Example: a body written from 0 that ends at 10 gives a length of 10 - 0 + 4 = 14,
			// with the length put at 12 and the type at 14.
			int length = lengthAccumulator - offset + 4;// 4 is for the type +
														// length field sizes
			lengthAccumulator += 2;
			buffer.putShortLittleEndian(lengthAccumulator, length);
			lengthAccumulator += 2;
			// Type 1 is written for every entry, the only type caps accepts.
			buffer.putShortLittleEndian(lengthAccumulator, 1);
		}
		lengthAccumulator += 2; /* pad */
		lengthAccumulator += 2;
		// Continuing the one-capability example, the pad moves the offset to 16 and the count 1 is
		// put at 18, which is returned.
		buffer.putShortLittleEndian(lengthAccumulator, capabilities.length);
		return lengthAccumulator;
	}

	@Override
	public final void accept(ClipboardChannel clipboardChannel,
			int msgFormatIdSize) {
		// Capabilities are applied in the order in which they were parsed.
		for (Capability capability : capabilities)
			capability.apply(clipboardChannel);
	}
}
