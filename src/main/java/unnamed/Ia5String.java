/*
 * Holds an ASN.1 IA5String, built from content bytes or taken directly from a string, and
 * DER-encodes it under tag 22. Equality and hashing follow the string value.
 */
package unnamed;

import java.io.IOException;

public final class Ia5String extends Asn1Object
{
    private String value;

    public Ia5String(final byte[] array) {
        final char[] chars = new char[array.length];
        for (int i = 0; i != chars.length; ++i) {
            // The 0xFF mask maps bytes to chars 0 to 255; without it, a byte such as 0x80 would
            // become U+FF80.
            chars[i] = (char)(array[i] & 0xFF);
        }
        this.value = new String(chars);
    }

    public Ia5String(final String value) {
        this.value = value;
    }

    @Override
    final void encode(final DEROutputStream derOutputStream) throws IOException {
        final char[] charArray = this.value.toCharArray();
        final byte[] bytes = new byte[charArray.length];
        for (int i = 0; i != charArray.length; ++i) {
            // The narrowing cast keeps the low byte of each char, so the encoded length always
            // equals the string length.
            bytes[i] = (byte)charArray[i];
        }
        derOutputStream.write(22);
        derOutputStream.writeLength(bytes.length);
        derOutputStream.write(bytes);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final boolean equals(final Object o) {
        if (!(o instanceof Ia5String)) {
            return false;
        }
        final Ia5String ia5String = (Ia5String)o;
        return this.value.equals(ia5String.value);
    }
}
