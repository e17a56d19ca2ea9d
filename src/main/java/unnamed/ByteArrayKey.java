/*
 * Wraps a byte array as a hash key whose equality and hash follow the array's contents, with the
 * hash computed once at construction.
 */
package unnamed;

import java.util.Arrays;

public final class ByteArrayKey
{
    private int hash;
    private byte[] bytes;

    public ByteArrayKey(byte[] data)
    {
        // The array is kept as given, so changing it afterwards leaves the stored hash out of step
        // with the contents.
        bytes = data;
        hash = Arrays.hashCode(data);
    }
    @Override
    public final int hashCode()
    {
        return hash;
    }
    @Override
    public final boolean equals(Object other)
    {
        if( !(other instanceof ByteArrayKey) )
            return false;
        ByteArrayKey key = (ByteArrayKey) other;
        return Arrays.equals(bytes, key.bytes);
    }
}
