package unnamed;

/** Variable-length encoding of non-negative values up to 2^61-1. */
public final class VarLongEncoder
{	
	public VarLongEncoder()
	{
		this.value = 0;
	}
	
	public VarLongEncoder(long value)
	{
		this.value = value;
	}
	
	private long value;
	
	/** Writes the long value into a GrowableByteBuffer. The previous offset is given and the
	 * method returns the offset of the last byte written into the GrowableByteBuffer.
	 * Therefore, it is possible to encode multiple values in a single GrowableByteBuffer. */
	public final int encode(GrowableByteBuffer writer, int previousPosition)
	{
		// Check if the value fits in the maximum allowed length of 8 bytes
		if ((this.value < 0)
			|| (this.value > 2305843009213693951L)) // 2^61-1
		{
			// headerSize can reach at most 7 in 3 bits, and 7 bytes * 8 + 5 header bits = 61 bits,
			// hence 2^61-1.
			throw new RuntimeException();
		}
		
		// Calculate the number of bytes needed for encoding the value
		int headerSize;
		// The header keeps 5 value bits, and each extra byte adds 8 bits: limits of 5, 13, 21, ...
		// 61 bits.
		if (this.value > 9007199254740991L) // 2^53-1
			headerSize = 7;
		else if (this.value > 35184372088831L) // 2^45-1
			headerSize = 6;
		else if (this.value > 137438953471L) // 2^37-1
			headerSize = 5;
		else if (this.value > 536870911) // 2^29-1
			headerSize = 4;
		else if (this.value > 2097151) // 2^21-1
			headerSize = 3;
		else if (this.value > 8191) // 2^13-1
			headerSize = 2;
		else if (this.value > 31) // 2^5-1
			headerSize = 1;
		else
			headerSize = 0;
		
		// Write the multibyte sequence to the GrowableByteBuffer.
		long outputValue = this.value;
		// Low bytes are written least significant first, at increasing positions, and the header
		// is written after them.
		for (int i = 0; i < headerSize; i++)
		{
			previousPosition++;
			writer.putByte(previousPosition, (int)(0xff & outputValue));
			outputValue >>= 8;
		}
		
		// Build the header and write it after the multibyte sequence.
		previousPosition++;
		// The top 3 bits hold the byte count (0-7) and the low 5 bits hold the leftover high value
		// bits. For example, 100 writes 0x64 and then header 0x20.
		int header = ((int)(0x1f & outputValue)) | (headerSize << 5);
		writer.putByte(previousPosition, header);
		
		// Return the final offset
		return previousPosition;
	}
}
