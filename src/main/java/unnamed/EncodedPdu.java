/*
 * Encodes a PDU made of an opcode byte and a 16-bit little-endian flags value. It then gives the
 * stream to a VersionPdu3 set to major version 4, minor version 5, and returns that encoder's
 * result. parseData reads nothing.
 */
package unnamed;

public final class EncodedPdu extends AudioPduHandler {
	public int opcode;
	public int flags;
	public long startTime;
	public long endTime;
	private VersionPdu3 headerEncoder = new VersionPdu3();

	@Override
	public final int encode(GrowableByteBuffer stream) {
		int op = opcode;
		stream.ensureCapacity(2);
		stream.buffer.put(stream.buffer.capacity() - 2, (byte) op);
		stream.putShortLittleEndian(4, flags);
		headerEncoder.minorVersion = 5;
		headerEncoder.majorVersion = 4;
		return headerEncoder.encode(stream);
	}

	@Override
	public final int parseData(ReceivingBuffer stream, int current) {
		return 0;
	}
}
