/*
 * Abstract encoder that writes into a GrowableByteBuffer from a position and returns an int.
 */
package unnamed;

public abstract class ValueEncoder
{
	public abstract int encode(GrowableByteBuffer writer, int previousPosition);
}
