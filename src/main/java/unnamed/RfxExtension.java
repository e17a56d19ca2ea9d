/*
 * Parses a RemoteFX extension block and draws its tiles. readExtra walks a shared cursor through
 * the header: a quantization table of numQuant entries, split into ten 4-bit band widths, then
 * numTiles tiles decoded through GraphicsOrder.decode. process must run after readExtra, because
 * it reads the table and tiles built there. For each tile it turns the Y, Cb and Cr band widths
 * into maximum values and passes them to the layer's decoder. It then draws the RGB result clipped
 * to each rectangle in layer.blocks.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.nio.ByteOrder;

public final class RfxExtension extends PairedByteBlock 
{
	private int[] band0Bits;        /**< band values for Band0 */
	private int[] band1Bits;        /**< band values for Band1 */
	private int[] band2Bits;        /**< band values for Band2 */
	private int[] band3Bits;        /**< band values for Band3 */
	private int[] band4Bits;        /**< band values for Band4 */
	private int[] band5Bits;        /**< band values for Band5 */
	private int[] band6Bits;        /**< band values for Band6 */
	private int[] band7Bits;        /**< band values for Band7 */
	private int[] band8Bits;        /**< band values for Band8 */
	private int[] band9Bits;        /**< band values for Band9 */
	
	private int headerSize;
	/**
	 * Set from the header and passed unchanged to decodeTile for every tile in the block.
	 */
	private int entropyMode;
	/**
	 * Filled by readExtra and read by process; null until readExtra has run.
	 */
	private GraphicsOrder[] tiles;
	
	@Override
	protected final void readExtra(ReceivingBuffer buf, int[] pos)
	{
		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		// Each multi-byte field is read little-endian at an absolute offset, so the buffer
		// position does not move and pos[0] is advanced by hand.
		headerSize = 0xFFFF & buf.buffer.getShort(pos[0]);
		pos[0] += 2;
		
		// Skip two bytes
		pos[0] += 2;
		
		// Read 16-bit struct (bitfield); bits 10-13 hold the entropy mode
		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		int flags = 0xFFFF & buf.buffer.getShort(pos[0]);
		pos[0] += 2;
		// Worked example: flags 0x0400 gives entropyMode 1, and flags 0x3C00 gives 15.
		entropyMode = 0xF & (flags >>> 10);

		int numQuant = 0xFF & buf.buffer.get(pos[0]);
		pos[0] += 1;
		
		// Unused byte
		pos[0] += 1;

		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		int numTiles = 0xFFFF & buf.buffer.getShort(pos[0]);
		pos[0] += 2;
		
		// Unused 32-bit value
		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		buf.buffer.getInt(pos[0]);
		pos[0] += 4;
		
		// Read array of per-band bit counts
		band0Bits = new int[numQuant];
		band1Bits = new int[numQuant];
		band2Bits = new int[numQuant];
		band3Bits = new int[numQuant];
		band4Bits = new int[numQuant];
		band5Bits = new int[numQuant];
		band6Bits = new int[numQuant];
		band7Bits = new int[numQuant];
		band8Bits = new int[numQuant];
		band9Bits = new int[numQuant];
		// Each table entry is five bytes: a 32-bit word holding bands 0 to 7 with the lowest
		// nibble first, then one byte holding bands 8 and 9.
		for(int i = 0; i < numQuant; i++)
		{
			buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
			int bits = buf.buffer.getInt(pos[0]);
			pos[0] += 4;
			
			// Worked example: bits 0x87654321 gives band0 = 1, band1 = 2, and so on up to band7 =
			// 8.
			band0Bits[i] = 0x0000000F & (bits);
			band1Bits[i] = 0x0000000F & (bits >>> 4);
			band2Bits[i] = 0x0000000F & (bits >>> 8);
			band3Bits[i] = 0x0000000F & (bits >>> 12);
			band4Bits[i] = 0x0000000F & (bits >>> 16);
			band5Bits[i] = 0x0000000F & (bits >>> 20);
			band6Bits[i] = 0x0000000F & (bits >>> 24);
			band7Bits[i] = 0x0000000F & (bits >>> 28);
			
			bits = 0xFF & buf.buffer.get(pos[0]);
			pos[0] += 1;

			band8Bits[i] = 0x0000000F & (bits);
			band9Bits[i] = 0x0000000F & (bits >>> 4);
		}
		
		// Read tiles
		tiles = new GraphicsOrder[numTiles];
		for(int i = 0; i < numTiles; i++)
		{
			// pos is a one-element array, so decode moves the shared cursor past each tile before
			// the next one starts.
			tiles[i] = GraphicsOrder.decode(buf, pos);
		}
	}
	
	@Override
	public final void process(RemoteFxLayer layer) throws RdplibException
	{
		// Check codecId
		if (first != 1)
		{
			throw new RdplibException("TS_RFX_EXTENSION message has incorrect codecID=" + first);
		}
		
		// Check channelId
		if (second != 0x00)
		{
			throw new RdplibException("TS_RFX_EXTENSION message has incorrect channelId=" + second);		
		}
		
		// Every tile read here is an RfxTile
		for(GraphicsOrder order : tiles)
		{
			// readExtra fills tiles only through GraphicsOrder.decode, and the cast assumes each
			// result is an RfxTile.
			RfxTile tile = (RfxTile) order;
			
			// Quantization indices must refer to an entry of the quantization table
			if (tile.yQuantIndex >= band0Bits.length
					|| tile.cbQuantIndex >= band0Bits.length
					|| tile.crQuantIndex >= band0Bits.length)
			{
				// RfxTile reads the indices as unsigned bytes, so they can't be negative and only
				// the upper bound needs a check.
				throw new RdplibException("TS_RFX_TILE has incorrect quantization index: quantIdxY=" + tile.yQuantIndex
						+ ", quantIdxCb=" + tile.cbQuantIndex + ", quantIdxCr=" + tile.crQuantIndex
						+ ", numQuant=" + band0Bits.length);
			}
			
			// Each maximum is 1 << (width - 1); for example, a width of 6 gives 32. The Y, Cb and
			// Cr sets each use their own table row.
			int lmax9 = 1 << (band9Bits[tile.yQuantIndex]-1);
			int lmax8 = 1 << (band8Bits[tile.yQuantIndex]-1);
			int lmax7 = 1 << (band7Bits[tile.yQuantIndex]-1);
			int lmax6 = 1 << (band6Bits[tile.yQuantIndex]-1);
			int lmax5 = 1 << (band5Bits[tile.yQuantIndex]-1);
			int lmax4 = 1 << (band4Bits[tile.yQuantIndex]-1);
			int lmax3 = 1 << (band3Bits[tile.yQuantIndex]-1);
			int lmax2 = 1 << (band2Bits[tile.yQuantIndex]-1);
			int lmax1 = 1 << (band1Bits[tile.yQuantIndex]-1);
			int lmax0 = 1 << (band0Bits[tile.yQuantIndex]-1);
			
			int cmax9 = 1 << (band9Bits[tile.cbQuantIndex]-1);
			int cmax8 = 1 << (band8Bits[tile.cbQuantIndex]-1);
			int cmax7 = 1 << (band7Bits[tile.cbQuantIndex]-1);
			int cmax6 = 1 << (band6Bits[tile.cbQuantIndex]-1);
			int cmax5 = 1 << (band5Bits[tile.cbQuantIndex]-1);
			int cmax4 = 1 << (band4Bits[tile.cbQuantIndex]-1);
			int cmax3 = 1 << (band3Bits[tile.cbQuantIndex]-1);
			int cmax2 = 1 << (band2Bits[tile.cbQuantIndex]-1);
			int cmax1 = 1 << (band1Bits[tile.cbQuantIndex]-1);
			int cmax0 = 1 << (band0Bits[tile.cbQuantIndex]-1);
			
			int rmax9 = 1 << (band9Bits[tile.crQuantIndex]-1);
			int rmax8 = 1 << (band8Bits[tile.crQuantIndex]-1);
			int rmax7 = 1 << (band7Bits[tile.crQuantIndex]-1);
			int rmax6 = 1 << (band6Bits[tile.crQuantIndex]-1);
			int rmax5 = 1 << (band5Bits[tile.crQuantIndex]-1);
			int rmax4 = 1 << (band4Bits[tile.crQuantIndex]-1);
			int rmax3 = 1 << (band3Bits[tile.crQuantIndex]-1);
			int rmax2 = 1 << (band2Bits[tile.crQuantIndex]-1);
			int rmax1 = 1 << (band1Bits[tile.crQuantIndex]-1);
			int rmax0 = 1 << (band0Bits[tile.crQuantIndex]-1);
			
			// Bands go to the decoder from 9 down to 0, for luma first and then each chroma
			// component, with the raw data and its length.
			int[] rgb = layer.decoder.decodeTile(entropyMode,
					lmax9, lmax8, lmax7, lmax6, lmax5, lmax4, lmax3, lmax2, lmax1, lmax0,
					cmax9, cmax8, cmax7, cmax6, cmax5, cmax4, cmax3, cmax2, cmax1, cmax0,
					rmax9, rmax8, rmax7, rmax6, rmax5, rmax4, rmax3, rmax2, rmax1, rmax0,
					tile.yData, tile.yData.length,
					tile.cbData, tile.cbData.length,
					tile.crData, tile.crData.length);
			
			// Tile positions are in 64-pixel units, so tileX 3 puts the tile at x = 192.
			int xDst = tile.tileX << 6;
			int yDst = tile.tileY << 6;
			final int RFX_TILE_DIM = 64;
			int wDst = RFX_TILE_DIM;
			int hDst = RFX_TILE_DIM;
			
			IntRect tileRect = new IntRect(xDst, yDst, xDst + wDst, yDst + hDst);
			
			// Draw only the intersection of the tile and each rectangle
			for(IntRect roiRect : layer.blocks)
			{
				// When it returns true, intersect narrows tileRect in place to the overlap. The
				// source stays the full 64 by 64 tile at xDst and yDst, and only the overlap is
				// drawn.
				if (tileRect.intersect(roiRect.left, roiRect.top, roiRect.right, roiRect.bottom))
				{
					layer.layer.renderer.drawColorBitmap(rgb, xDst, yDst, RFX_TILE_DIM, RFX_TILE_DIM, tileRect.left, tileRect.top,
							tileRect.right - tileRect.left, tileRect.bottom - tileRect.top,
							false);
					
					// Restore the full tile rectangle for the next region
					tileRect.left = xDst;
					// Without this reset the next rectangle would be clipped against the previous
					// overlap instead of the whole tile.
					tileRect.top = yDst;
					tileRect.right = xDst + wDst;
					tileRect.bottom = yDst + hDst;					
				}
			}
		}
	}
}
