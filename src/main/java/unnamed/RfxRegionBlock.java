/*
 * Parses a region message that lists rectangles. After checking its codec id, channel, region type
 * and tileset count, it adds the non-empty rectangles to the parent's block list.
 * RfxFrameBeginBlock clears that same list, so rectangles gather per frame.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.nio.ByteOrder;

/**
 * Handles RfX Region blocks.
 */
public final class RfxRegionBlock extends PairedByteBlock {
	private RfxRegionRect[] rects;
	private int regionType;
	private int numTilesets;

	@Override
	protected final void readExtra(ReceivingBuffer packetData, int[] index) {
		index[0] += 1; // byte1 as flags.
		// tmpIndex aliases index, so every advance below is visible to the caller.
		int[] tmpIndex = index;

		packetData.buffer.order(ByteOrder.LITTLE_ENDIAN);
		int count = packetData.buffer.getShort(tmpIndex[0]) & 0xFFFF;
		tmpIndex[0] += 2;
		// count is unsigned 16-bit, so it runs up to 65535 rectangles of 8 bytes each. After the
		// flags byte the block takes 2 + 8 × count + 4 bytes, e.g. 22 for two rectangles.
		rects = new RfxRegionRect[count];

		for (int iter = 0; iter < count; iter++) {
			rects[iter] = new RfxRegionRect();
			packetData.buffer.order(ByteOrder.LITTLE_ENDIAN);
			rects[iter].x = packetData.buffer.getShort(tmpIndex[0]) & 0xFFFF;
			tmpIndex[0] += 2;
			packetData.buffer.order(ByteOrder.LITTLE_ENDIAN);
			rects[iter].y = packetData.buffer.getShort(tmpIndex[0]) & 0xFFFF;
			tmpIndex[0] += 2;
			packetData.buffer.order(ByteOrder.LITTLE_ENDIAN);
			rects[iter].width = packetData.buffer.getShort(tmpIndex[0]) & 0xFFFF;
			tmpIndex[0] += 2;
			packetData.buffer.order(ByteOrder.LITTLE_ENDIAN);
			rects[iter].height = packetData.buffer.getShort(tmpIndex[0]) & 0xFFFF;
			tmpIndex[0] += 2;
		}

		packetData.buffer.order(ByteOrder.LITTLE_ENDIAN);
		regionType = packetData.buffer.getShort(tmpIndex[0]) & 0xFFFF;
		tmpIndex[0] += 2;

		packetData.buffer.order(ByteOrder.LITTLE_ENDIAN);
		numTilesets = packetData.buffer.getShort(tmpIndex[0]) & 0xFFFF;
		tmpIndex[0] += 2;
	}

	@Override
	public final void process(RemoteFxLayer parent) throws RdplibException {

		if (first != 1) {
			throw new RdplibException("TS_RFX_REGION message has incorrect codecID=" + first);
		}
		if (second != 0) {
			throw new RdplibException("TS_RFX_REGION message has incorrect channelId=" + second);
		}
		// Checks run before any rectangle is added, so a rejected message leaves the parent's list
		// untouched.
		if (regionType != 0xCAC1) {
			throw new RdplibException("TS_RFX_REGION message has incorrect regionType=" + regionType);
		}
		if (numTilesets != 1) {
			throw new RdplibException("TS_RFX_REGION message has incorrect numTilesets=" + numTilesets);
		}

		for (RfxRegionRect tmpItem : rects) {
			// Width and height become exclusive right and bottom edges. All four values are
			// 0..65535, so only a zero width or height fails the test and is dropped. Example: x
			// 10 with width 0 gives left = right = 10.
			IntRect nextBlock = new IntRect(tmpItem.x, tmpItem.y, tmpItem.x + tmpItem.width,
                            tmpItem.y + tmpItem.height);
			if (nextBlock.left < nextBlock.right && nextBlock.top < nextBlock.bottom) {
				parent.blocks.add(nextBlock);
			}
		}
	}
}
