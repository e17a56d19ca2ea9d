package unnamed;

/**
 * Base interface for types that can be encoded to a {@linkplain GrowableByteBuffer}.
 */
interface Encodable
{
    /**
     * Implementations write themselves into out and return an int.
     */
    public int encodeTo(GrowableByteBuffer out);
}
