/*
 * An abstract decoder that reads from a GrowableByteBuffer and returns an int.
 */
package unnamed;

public abstract class PduDecoder {

    public abstract int decode(GrowableByteBuffer buffer);
}
