package unnamed;

public final class VarIntEncoder
{	
	public VarIntEncoder()
	{
		this.value = 0;
	}
	
	public VarIntEncoder(int value)
	{
		this.value = value;
	}
	
	private int value;
	
	/** Writes the signed int value into a GrowableByteBuffer. The previous offset is given and the
	 * method returns the offset of the last byte written into the GrowableByteBuffer.
	 * Therefore, it is possible to encode multiple values in a single GrowableByteBuffer. */
	public final int encode(GrowableByteBuffer writer, int previousPosition)
	{
		int unsignedValue;
		// The magnitude and the sign are encoded separately: the magnitude goes in the bytes and
		// the sign in header bit 5.
		if (this.value < 0)
		{
			unsignedValue = -this.value;
		}
		else
		{
			unsignedValue = this.value;
		}
		// Check for the allowed number of bits ((32bits - 2bits - 1bit) = 29 bits)
		// (Two MSB's are reserved for the length, the third holds the sign)
		if (unsignedValue > 536870911) // 2^29-1
		{
			throw new RuntimeException();
		}
		
		// Calculate the number of bytes needed for encoding the value
		int headerSize;
		// The header keeps 5 value bits, and each extra byte adds 8 bits: limits of 5, 13, 21, 29
		// bits.
		if (unsignedValue > 2097151) // 2^(3*8-3)-1 limit with 3 bytes encoding.
			headerSize = 3;
		else if (unsignedValue > 8191) // 2^(2*8-3)-1 limit with 2 bytes encoding.
			headerSize = 2;
		else if (unsignedValue > 31) // 2^(1*8-3)-1 limit with 1 bytes encoding.
			headerSize = 1;
		else
			headerSize = 0;
		
		// Write the multibyte sequence (if needed) to the GrowableByteBuffer.
		int outputValue = unsignedValue;
		// Low bytes are written least significant first, ahead of the header.
		for (int i = 0; i < headerSize; i++)
		{
			previousPosition++;
			writer.putByte(previousPosition, outputValue & 0xff);
			outputValue >>= 8;
		}	
		
		// Build the header that follows the multibyte sequence.
		int header = outputValue & 0x1f;
		if (headerSize > 0)
		{
			// The byte count goes in bits 6-7, which is enough for 0-3 bytes.
			header |= headerSize << 6;
		}
		if (this.value < 0)
		{
			header |= 0x20; // Set bit 5 to signal a negative number.
		}
		// Write the header after the multibyte sequence
		previousPosition++;
		// For example, -100 writes 0x64 and then header 0x60 (count 1 in bits 6-7, sign in bit 5).
		// The value 5 writes only 0x05.
		writer.putByte(previousPosition, header);
		
		// Return the final offset
		return previousPosition;
	}
}
