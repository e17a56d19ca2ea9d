/*
 * Parses a bitmap record: seven little-endian unsigned 16-bit fields (depth, two origin values,
 * width, height, AND length, XOR length), then the XOR bytes, then the AND bytes. Reads use
 * absolute positions from the given start, and the returned position is one past the AND data.
 * Example: start 0, XOR length 32, AND length 8 gives 14 + 32 + 8 + 1 = 55.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteOrder;

/**
 * A bitmap with its XOR and AND masks.
 */
public final class BitmapHeader {

	public final int readFrom(ReceivingBuffer buffer, int position) {
		
		buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.bitsPerPixel = buffer.buffer.getShort(position) & 0xffff;
		position += 2;
		buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.origin.first = buffer.buffer.getShort(position) & 0xffff;
		position += 2;
		buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.origin.second = buffer.buffer.getShort(position) & 0xffff;
		position += 2;
		buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.width = buffer.buffer.getShort(position) & 0xffff;
		position += 2;
		buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.height = buffer.buffer.getShort(position) & 0xffff;
		position += 2;
		buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		// The AND length is read before the XOR length, yet the XOR data comes first in the stream
		// below.
		this.andLength = buffer.buffer.getShort(position) & 0xffff;
		position += 2;
		buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.xorLength = buffer.buffer.getShort(position) & 0xffff;
		position += 2;
		
		this.xorMask = new byte[this.xorLength];
		((Buffer) buffer.buffer).position(position);
		// The bulk get reads relative to the buffer position set just above, so that position is
		// set before each copy.
		buffer.buffer.get(this.xorMask, 0, this.xorLength);
		position += this.xorLength;
		
		this.mask = new byte[this.andLength];
		((Buffer) buffer.buffer).position(position);
		buffer.buffer.get(this.mask, 0, this.andLength);
		position += this.andLength;
		
		return (position + 1);
	
	}

	public int bitsPerPixel = 0;
	
	public ShortPair origin = new ShortPair();
	
	/** <summary>Bitmap width.</summary> */
	public int width = 0;
	
	/** <summary>Bitmap height.</summary> */
	public int height = 0;
	
	/** <summary>Number of bytes in AND mask.</summary> */
	private int andLength = 0;
	
	/** <summary>Number of bytes in XOR mask.</summary> */
	private int xorLength = 0;
	
	/** <summary>XOR mask data (bitmap itself).</summary> */
	public byte[] xorMask = null;
	
	/** <summary>AND mask data.</summary> */
	public byte[] mask = null;
	
}
