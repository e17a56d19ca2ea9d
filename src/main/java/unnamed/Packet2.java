/*
 * Groups a byte array with an offset and a length.
 */
package unnamed;

public final class Packet2
{
    public int offset;
    public int length;
    byte[] data;
}
