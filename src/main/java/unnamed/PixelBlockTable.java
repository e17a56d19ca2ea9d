/*
 * A fixed table of 128 reusable BufferHolder slots plus one overflow slot. setBlock fills one slot
 * in place, creating its holder on first use, so later calls overwrite fields instead of
 * allocating.
 */
package unnamed;

public final class PixelBlockTable {
	public BufferHolder[] entries = new BufferHolder[128];
	public BufferHolder overflow;

	/**
	 * index must be 0–127 when useOverflow is false, and is ignored otherwise. parentIndex is
	 * stored as index, imageDataStart as start and clientImageDataStart as end.
	 */
	public final void setBlock(int[] data, int imageDataStart, int clientImageDataStart, int parentIndex, int index, boolean useOverflow) {
		if (!useOverflow) {
			if (null == this.entries[index]) {
				this.entries[index] = new BufferHolder();
			}

			this.entries[index].data = data;
			this.entries[index].index = parentIndex;
			this.entries[index].start = imageDataStart;
			this.entries[index].end = clientImageDataStart;
		} else {
			if (this.overflow == null) {
				this.overflow = new BufferHolder();
			}

			this.overflow.data = data;
			this.overflow.index = parentIndex;
			this.overflow.start = imageDataStart;
			this.overflow.end = clientImageDataStart;
		}
	}
}
