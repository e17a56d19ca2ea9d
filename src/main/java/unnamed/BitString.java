package unnamed;

import java.io.IOException;
import java.util.Arrays;

/**
 * ASN.1 BIT STRING; data holds the content octets after the unused-bits count.
 */
public final class BitString extends Asn1Primitive
{
    public byte[] data;
    public int padBits;

    public BitString(byte[] data, int padBits)
    {
        this.data = data;
        this.padBits = padBits;
    }

    @Override
    void encode(DEROutputStream out) throws IOException
    {
        out.write(3);
        out.writeLength(data.length + 1);
        out.write(padBits);
        out.write(data);
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof BitString))
        {
            return false;
        }
        BitString other = (BitString) o;
        return padBits == other.padBits && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(data) ^ padBits;
    }
}
