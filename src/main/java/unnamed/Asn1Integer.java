/*
 * Represents an ASN.1 INTEGER as its raw two's-complement content bytes and writes it in DER under
 * tag 2. getInstance unwraps tagged values and converts byte strings into integers. hashCode and
 * equals work on the bytes, and toString reads them back as a BigInteger.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;

public final class Asn1Integer extends Asn1Object
{
    /**
     * Big-endian two's-complement content octets, in the form BigInteger.toByteArray produces; the
     * byte-array constructor keeps the caller's array as is.
     */
    public byte[] bytes;

    /**
     * Follows nested TaggedValue wrappers through inner.toAsn() until it reaches an Asn1Integer. A
     * byte string's octets become a new integer. A wrapper with no inner value, or a null input,
     * yields null, and any other type throws.
     */
    public static Asn1Integer getInstance(Asn1Object o) {
        while (o != null && !(o instanceof Asn1Integer)) {
            if (o instanceof Asn1ByteString) {
                return new Asn1Integer(((Asn1ByteString)o).getOctets());
            }
            if (!(o instanceof TaggedValue)) {
                throw new IllegalArgumentException("illegal object in getInstance: " + o.getClass().getName());
            }
            final TaggedValue taggedValue = (TaggedValue)o;
            if (taggedValue.inner != null) {
                o = taggedValue.inner.toAsn();
                continue;
            }
            o = null;
        }
        return (Asn1Integer)o;
    }

    public Asn1Integer(final int n) {
        this.bytes = BigInteger.valueOf(n).toByteArray();
    }

    public Asn1Integer(final byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    final void encode(final DEROutputStream derOutputStream) throws IOException {
        final byte[] bytes = this.bytes;
        // Writes tag 2, then the DER length, then the stored bytes as they are.
        derOutputStream.write(2);
        derOutputStream.writeLength(bytes.length);
        derOutputStream.write(bytes);
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        for (int i = 0; i != this.bytes.length; ++i) {
            // The remainder binds before the shift, so each byte is shifted by 0 to 3 bits by its
            // position; for example, bytes {1, 1} give 1 ^ (1 << 1) = 3.
            hash ^= (this.bytes[i] & 0xFF) << i % 4;
        }
        return hash;
    }

    @Override
    public final boolean equals(final Object o) {
        if (!(o instanceof Asn1Integer)) {
            return false;
        }
        final Asn1Integer asn1Integer = (Asn1Integer)o;
        if (this.bytes.length != asn1Integer.bytes.length) {
            return false;
        }
        for (int i = 0; i != this.bytes.length; ++i) {
            if (this.bytes[i] != asn1Integer.bytes[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final String toString() {
        return new BigInteger(this.bytes).toString();
    }
}
