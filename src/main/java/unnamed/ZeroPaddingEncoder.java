/*
 * Emits four-byte padding: putIntLittleEndian gets paddingLength and 0, and 4 is returned.
 */
package unnamed;

public final class ZeroPaddingEncoder extends ZeroPadding2 
{
	@Override
	public final int writePadding(GrowableByteBuffer output) 
	{
		int paddingLength = 4;
		output.putIntLittleEndian(paddingLength, 0);
		return paddingLength;
	}
}
