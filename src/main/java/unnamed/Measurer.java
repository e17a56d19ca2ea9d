/*
 * Callback contract that computes an integer result from a growable byte buffer.
 */
package unnamed;

public interface Measurer
{
	int measure( GrowableByteBuffer buffer );
}
