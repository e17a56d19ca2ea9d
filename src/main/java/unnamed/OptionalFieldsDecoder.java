/*
 * Decodes the optional fields of one record, guided by a presence bitmask: four CoordField groups,
 * one byte value and a BrushInfoField extension. Only fields whose bits are set are read, and the
 * offset advances past them.
 */
package unnamed;

public final class OptionalFieldsDecoder {
	public CoordField group1 = new CoordField();
	public CoordField group2 = new CoordField();
	public CoordField group3 = new CoordField();
	public CoordField group4 = new CoordField();
	public int value = 0;
	public BrushInfoField extension = new BrushInfoField();

	// each presence bit, lowest first, marks one optional field that follows
	public final int decode(ReceivingBuffer bb, int offset, boolean hasRight, final int optionalFieldsPresent) {
		// A one-slot array holds the bit index so extension.decode can carry on from where these
		// five tests stop.
		final int[] optionalFieldsPresentMask = new int[1];
		optionalFieldsPresentMask[0] = 0;

		// Each test checks bit n, then bumps n. With mask 0b10010 only group2 and value are read,
		// and absent fields keep their earlier contents.
		if (0 != (1 << optionalFieldsPresentMask[0]++ & optionalFieldsPresent))
			offset = group1.readValue(bb, offset, hasRight);
		if (0 != (1 << optionalFieldsPresentMask[0]++ & optionalFieldsPresent))
			offset = group2.readValue(bb, offset, hasRight);
		if (0 != (1 << optionalFieldsPresentMask[0]++ & optionalFieldsPresent))
			offset = group3.readValue(bb, offset, hasRight);
		if (0 != (1 << optionalFieldsPresentMask[0]++ & optionalFieldsPresent))
			offset = group4.readValue(bb, offset, hasRight);
		if (0 != (1 << optionalFieldsPresentMask[0]++ & optionalFieldsPresent)) {
			value = bb.buffer.get(offset) & 0xff;
			offset++;
		}

		// The index is 5 at this point when passed to the extension.
		offset = extension.decode(bb, offset, optionalFieldsPresent, optionalFieldsPresentMask);
		return offset;
	}
}
