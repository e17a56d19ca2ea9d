/*
 * Holds an ASN.1 GeneralizedTime as a string and writes it in DER under tag 24, one byte per
 * character. Equality and hashing use only the string.
 */
package unnamed;

import java.io.IOException;

public final class GeneralizedTime extends Asn1Object
{
    private String value;

    public GeneralizedTime(final String value) {
        this.value = value;
    }

    /**
     * Each byte is widened unsigned to a char, so 0xE9 becomes U+00E9 instead of a negative value.
     */
    GeneralizedTime(final byte[] array) {
        final char[] chars = new char[array.length];
        for (int i = 0; i != chars.length; ++i) {
            chars[i] = (char)(array[i] & 0xFF);
        }
        this.value = new String(chars);
    }

    @Override
    final void encode(final DEROutputStream derOutputStream) throws IOException {
        final char[] charArray = this.value.toCharArray();
        final byte[] bytes = new byte[charArray.length];
        // The cast keeps only the low 8 bits of each char, so a character above U+00FF loses its
        // high byte.
        for (int i = 0; i != charArray.length; ++i) {
            bytes[i] = (byte)charArray[i];
        }
        derOutputStream.write(24);
        derOutputStream.writeLength(bytes.length);
        derOutputStream.write(bytes);
    }

    @Override
    public final boolean equals(final Object o) {
        return o != null && o instanceof GeneralizedTime && this.value.equals(((GeneralizedTime)o).value);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }
}
