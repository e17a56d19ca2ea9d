package unnamed;

import java.nio.Buffer;
import java.nio.ByteOrder;

public final class RfxTile extends GraphicsOrder 
{
	public byte[] yData;
	public byte[] cbData;
	public byte[] crData;

	public int         yQuantIndex;   /**< quantization table index for Y component */
	public int         cbQuantIndex;  /**< quantization table index for Cb component */
	public int         crQuantIndex;  /**< quantization table index for Cr component */
	public int         tileX;          /**< x position of tile in 64 pixel units */
	public int         tileY;          /**< y position of tile in 64 pixel units */
	
	@Override
	protected final void parse(ReceivingBuffer buf, int[] pos)
	{
		yQuantIndex  = 0xFF & (int) buf.buffer.get(pos[0]);
		pos[0]++;
		cbQuantIndex = 0xFF & (int) buf.buffer.get(pos[0]);
		pos[0]++;
		crQuantIndex = 0xFF & (int) buf.buffer.get(pos[0]);
		pos[0]++;
		
		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		tileX = 0xFFFF & buf.buffer.getShort(pos[0]);
		pos[0] += 2;
		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		tileY = 0xFFFF & buf.buffer.getShort(pos[0]);
		pos[0] += 2;
		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		int quantLenY = 0xFFFF & buf.buffer.getShort(pos[0]);
		pos[0] += 2;
		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		int quantLenCb = 0xFFFF & buf.buffer.getShort(pos[0]);
		pos[0] += 2;
		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		int quantLenCr = 0xFFFF & buf.buffer.getShort(pos[0]);
		pos[0] += 2;
		
		yData = new byte[quantLenY];
		((Buffer) buf.buffer).position(pos[0]);
		// Copy bytes to output
		buf.buffer.get(yData, 0, quantLenY);
		pos[0] += quantLenY;

		cbData = new byte[quantLenCb];
		((Buffer) buf.buffer).position(pos[0]);
		// Copy bytes to output
		buf.buffer.get(cbData, 0, quantLenCb);
		pos[0] += quantLenCb;
		
		crData = new byte[quantLenCr];
		((Buffer) buf.buffer).position(pos[0]);
		// Copy bytes to output
		buf.buffer.get(crData, 0, quantLenCr);
		pos[0] += quantLenCr;
	}
	
	@Override
    public final void process(RemoteFxLayer layer)
	{
		// Tiles are drawn by RfxExtension
	}
}
