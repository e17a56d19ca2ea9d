package unnamed;

/**
 * Version extension of the Server Audio Formats and Version PDU.
 */
public final class VersionPdu3 {
	public int majorVersion;
	public int minorVersion;

	/**
	 * The size is fixed at 8; the minor byte lies furthest from the end, before the major short.
	 */
	public final int encode(GrowableByteBuffer writer) {
		writer.putShortLittleEndian(6, majorVersion);
		int minor = minorVersion;
		writer.ensureCapacity(8);
		writer.buffer.put(writer.buffer.capacity() - 8, (byte) minor);
		return 8;
	}
}
