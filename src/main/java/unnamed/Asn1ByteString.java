/*
 * Abstract ASN.1 value wrapping a byte array that gives subclasses shared hashing, byte-by-byte
 * equality and '#'-prefixed hex text, while each subclass supplies encode. The static getInstance
 * methods turn input into an instance: tagged values are unwrapped, sequences become a
 * ConstructedOctetString, and any other type is rejected with IllegalArgumentException.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public abstract class Asn1ByteString extends Asn1Object {
    /**
     * Stored as given, not copied, and getOctets returns this same array, so a change made through
     * either reference shows in the object.
     */
    byte[] encoded;

    public Asn1ByteString(byte encoded[]) {
        this.encoded = encoded;
    }

    public byte[] getOctets() {
        return encoded;
    }

    @Override
    abstract void encode(DEROutputStream derOut) throws IOException;

    @Override
    public int hashCode() {
        byte[] k = getOctets();
        int ans = 0;

        for (int i = 0; i != k.length; i++) {
            // Each unsigned byte is shifted left by its index mod 4 bits and XORed in; e.g. bytes
            // {1, 2} give 1 ^ (2 << 1) = 5.
            ans ^= ((k[i] & 0xff) << (i % 4));
        }

        return ans;
    }

    @Override
    public boolean equals(
            Object o)
    {
        // Only a DEROctetString can compare equal, and its bytes must then match this object's in
        // length and at every position.
        if (!(o instanceof DEROctetString))
        {
            return false;
        }

        DEROctetString other = (DEROctetString)o;

        byte[] a1 = other.getOctets();
        byte[] a2 = getOctets();

        if (a1.length != a2.length)
        {
            return false;
        }

        for (int i = 0; i != a1.length; i++)
        {
            if (a1[i] != a2[i])
            {
                return false;
            }
        }

        return true;
    }

    /*
     * return the hex representation of the octets, prefixed with '#'.
     */
    @Override
    public String toString()
    {
        return "#" + new String(HexUtil.encode(encoded));
    }

    public static Asn1ByteString getInstance(
            TaggedValue taggedObject)
    {
        return getInstance(taggedObject.inner != null ? taggedObject.inner.toAsn() : null);
    }

    public static Asn1ByteString getInstance(
            Object  obj)
    {
        // Loops until it holds a byte string or null, so nested tagged values unwrap fully; null
        // input, or a tag with no inner object, returns null.
        while (obj != null && !(obj instanceof Asn1ByteString))
        {
            if (obj instanceof TaggedValue)
            {
                // unwrap the tagged object and examine its content
                TaggedValue taggedObject = (TaggedValue)obj;
                if (taggedObject.inner != null) {
                    obj = taggedObject.inner.toAsn();
                    continue;
                }
                obj = null;
                continue;
            }
            if (!(obj instanceof AsnSequenceArray))
            {
                throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
            }
            Vector octets = new Vector();
            AsnSequenceArray array = (AsnSequenceArray)obj;
            for (Enumeration e = array.new ElementEnumeration(); e.hasMoreElements(); ) {
                octets.addElement(e.nextElement());
            }
            return new ConstructedOctetString(octets);
        }
        return (Asn1ByteString)obj;
    }
}
