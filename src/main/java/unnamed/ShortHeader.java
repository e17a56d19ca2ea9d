/*
 * Writes flags as 32 bits at offset 4, then sequence and checksum as 16 bits at offsets 6 and 8,
 * returning 8.
 */
package unnamed;

public final class ShortHeader
{
	public final int write(GrowableByteBuffer writer)
	{
		writer.putIntLittleEndian(4, this.flags);
		writer.putShortLittleEndian(6, this.sequence);
		writer.putShortLittleEndian(8, this.checksum);
		return 8;
	}
	
	public int checksum = 0;
	public int sequence = 0;
	public int flags = 0;

}
