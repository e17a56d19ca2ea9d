package unnamed;

/** A size prefixed container. */
public final class PrefixedPayloadPdu extends ZeroPadding2 {
	/** The contained data; its size is written after it. */
	Measurer payload;

	/**
	 * The payload goes in first and its 32-bit size is placed in front of it.
	 */
	@Override
	public final int writePadding(GrowableByteBuffer writer) {
		int length = 0;
		if (null != payload) {
			length = payload.measure(writer);
		}
		// A null payload gives a size of 0, and 4 is returned.
		int payloadSize = length + 0;

		/* write back patch of the data size */
		length += 4;
		writer.putIntLittleEndian(length, payloadSize);
		return length;
	}
}
