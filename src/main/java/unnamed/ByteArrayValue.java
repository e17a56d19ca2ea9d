/*
 * Wraps raw content bytes as a DER-encodable value: encode writes tag 10, then the length, then
 * the bytes. equals and hashCode compare by content, so two instances holding equal byte arrays
 * are equal.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;

/**
 * An ASN.1 ENUMERATED value holding its raw content bytes.
 */
public final class ByteArrayValue extends Asn1Object{

    /**
     * The array is stored as given and not copied, so later changes by the caller show up in
     * encoding and comparison.
     */
    private byte[] value;

    public ByteArrayValue(final byte[] _value) {
        this.value = _value;
    }

    @Override
    final void encode(final DEROutputStream out) throws IOException {
        final int type = 10;
        final byte[] bytes = this.value;
        out.write(type);
        final int length = bytes.length;
        out.writeLength(length);
        out.write(bytes);
    }

    @Override
	public final boolean equals(final Object obj) {
        if (!(obj instanceof ByteArrayValue)) {
            return (false);
        }
        final ByteArrayValue other = (ByteArrayValue) obj;
        if (this.value.length != other.value.length) {
            return (false);
        }
        for (int i = 0; i != this.value.length; i++) {
            if (this.value[i] != other.value[i]) {
                return (false);
            }
        }
        return (true);
    }

    @Override
    public final int hashCode() {
        return new BigInteger(this.value).hashCode();
    }

}
