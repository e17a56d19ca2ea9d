package unnamed;

/**
 * Four coordinate fields and a flags byte, read according to a field mask.
 */
public final class RfxFlagsBlock {
	public CoordField quantA = new CoordField();
	public CoordField quantB = new CoordField();
	public CoordField quantC = new CoordField();
	public CoordField quantD = new CoordField();
	public int flagsByte = 0;


	/**
	 * Reads the fields whose bits are set in numTable.
	 */
	public final int readFlags(ReceivingBuffer packetData, int blockIdx, boolean swapByteOrder, int numTable) {
		// Bits 0-4 of numTable select the fields present; absent fields keep their previous
		// values, and blockIdx advances only over present ones.
		if (PixelConverter.isBitSet(numTable, 0))
			blockIdx = quantA.readValue(packetData, blockIdx, swapByteOrder);

		if (PixelConverter.isBitSet(numTable, 1))
			blockIdx = quantB.readValue(packetData, blockIdx, swapByteOrder);

		if (PixelConverter.isBitSet(numTable, 2))
			blockIdx = quantC.readValue(packetData, blockIdx, swapByteOrder);

		if (PixelConverter.isBitSet(numTable, 3))
			blockIdx = quantD.readValue(packetData, blockIdx, swapByteOrder);

		if (PixelConverter.isBitSet(numTable, 4)) {
			// The flags byte is stored unsigned, 0..255.
			flagsByte = packetData.buffer.get(blockIdx);
			flagsByte &= 0xFF;
			blockIdx++;
		}
		return blockIdx;
	}
}
