/*
 * Decodes a record in which each field is present only when its bit in a flags word is set. Fields
 * are read in a fixed order from a receiving buffer while an offset advances. Fields absent from
 * the flags keep whatever an earlier call stored, so the object carries state from one call to the
 * next.
 */
package unnamed;

public final class FieldSetDecoder {
	public CoordField xField1 = new CoordField();

	public CoordField yFiled1 = new CoordField();

	public int elementType = 0;

	private int sccData = 0;

	public GenericColor color = new GenericColor();

	public BitmaskDecoder bitmask = null;

	private int bitMaskByteLength = 0;

	/**
	 * Reads the fields whose bits are set in fieldFlags and returns the offset after the last one read.
	 */
	public final int decodeFields(final ReceivingBuffer buffer, final int offset, final boolean isDelta, final int fieldFlags) {
		int offset1 = offset;
		if (PixelConverter.isBitSet(fieldFlags, 0)) {
			offset1 = this.xField1.readValue(buffer, offset1, isDelta);
		}
		if (PixelConverter.isBitSet(fieldFlags, 1)) {
			offset1 = this.yFiled1.readValue(buffer, offset1, isDelta);
		}
		if (PixelConverter.isBitSet(fieldFlags, 2)) {
			// Single-byte fields are read unsigned, giving 0 to 255, and each moves the offset by
			// exactly one.
			this.elementType = buffer.buffer.get(offset1) & 0xff;
			offset1++;
		}
		if (PixelConverter.isBitSet(fieldFlags, 3)) {
			this.sccData = buffer.buffer.get(offset1) & 0xff;
			offset1++;
		}
		if (PixelConverter.isBitSet(fieldFlags, 4)) {
			offset1 = this.color.read(buffer, offset1);
		}
		if (PixelConverter.isBitSet(fieldFlags, 5)) {
			this.bitMaskByteLength = buffer.buffer.get(offset1) & 0xff;
			offset1++;
		}
		if (PixelConverter.isBitSet(fieldFlags, 6)) {
			// The value read here is discarded and only the offset after it is kept. The bitmask
			// then uses the byte length read under bit 5, from this call or an earlier one.
			int offset2 = new IntFieldReader(1).readValue(buffer, offset1);
			this.bitmask = new BitmaskDecoder(this.bitMaskByteLength);
			offset1 = this.bitmask.decodeBitmask(buffer, offset2);
		}
		return offset1;
	}

}
