package unnamed;

public final class UnsignedIntEncoder
{	
	public UnsignedIntEncoder()
	{
		this.value = 0;
	}
	
	public UnsignedIntEncoder(int value)
	{
		this.value = value;
	}
	
	public int value;
	
	/** Writes the unsigned int value into a GrowableByteBuffer. The previous offset is given and the
	 * method returns the offset of the last byte written into the GrowableByteBuffer.
	 * Therefore, it is possible to encode multiple values in a single GrowableByteBuffer. */
	public final int encode(GrowableByteBuffer writer, int previousPosition)
	{
		// Check for the allowed number of bits ((32bits - 2bits) = 30 bits)
		// (Two MSB's are reserved for efficient encoding)
		if ((this.value < 0)
			|| (this.value > 1073741823)) // 2^30-1
		{
			throw new RuntimeException();
		}
		
		// Calculate the number of bytes needed for encoding the value
		int headerSize;
		// The header keeps 6 value bits, and each extra byte adds 8 bits: limits of 6, 14, 22, 30
		// bits.
		if (this.value > 4194303) // 2^(3*8-2)-1 limit with 3 bytes encoding
			headerSize = 3;
		else if (this.value > 16383) // 2^(2*8-2)-1 limit with 2 bytes encoding
			headerSize = 2;
		else if (this.value > 63) // 2^(1*8-2)-1 limit with 1 bytes encoding
			headerSize = 1;
		else
			headerSize = 0;
		
		// Write the multibyte sequence (if needed) to the GrowableByteBuffer.
		int outputValue = this.value;
		// Low bytes are written least significant first, ahead of the header.
		for (int i = 0; i < headerSize; i++)
		{
			previousPosition++;
			writer.putByte(previousPosition, outputValue & 0xff);
			outputValue >>= 8;
		}	
		
		// Build the header and write it after the multibyte sequence.
		int header = outputValue & 0x3f;
		if (headerSize > 0)
		{
			// Bits 6-7 hold the byte count (0-3), and bits 0-5 hold the leftover high value bits.
			header |= headerSize << 6;
		}
		previousPosition++;
		// For example, 100 writes 0x64 and then header 0x40, while 63 writes only 0x3F.
		writer.putByte(previousPosition, header);
		
		// Return the final offset
		return previousPosition;
	}
}
