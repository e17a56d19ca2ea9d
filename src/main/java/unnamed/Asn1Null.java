/*
 * Encodes the ASN.1 NULL value as tag 5 with zero length. Every Asn1Null equals every other
 * Asn1Null and hashes to 0, and INSTANCE is the shared one.
 */
package unnamed;

import java.io.IOException;

public class Asn1Null extends Asn1Primitive2
{
    public static final Asn1Null INSTANCE;
    private static final byte[] EMPTY;

    Asn1Null() {
    }

    @Override
    void encode(final DEROutputStream derOutputStream) throws IOException {
        final byte[] empty = Asn1Null.EMPTY;
        derOutputStream.write(5);
        derOutputStream.writeLength(0);
        // The empty array adds no bytes, so the whole encoding is 05 00.
        derOutputStream.write(empty);
    }

    @Override
    public boolean equals(final Object o) {
        return o != null && o instanceof Asn1Null;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    static {
        INSTANCE = new Asn1Null();
        EMPTY = new byte[0];
    }
}
