/*
 * Holds an ASN.1 NumericString built from content bytes and writes it in DER under tag 18.
 * Equality and hashing compare only the string value.
 */
package unnamed;

import java.io.IOException;

public final class NumericString extends Asn1Object
{
    private String value;

    public NumericString(final byte[] array) {
        final char[] chars = new char[array.length];
        for (int i = 0; i != chars.length; ++i) {
            // Each byte is masked to 0 to 255 and taken as one char, so the string has exactly one
            // char per input byte.
            chars[i] = (char)(array[i] & 0xFF);
        }
        this.value = new String(chars);
    }

    @Override
    final void encode(final DEROutputStream derOutputStream) throws IOException {
        final char[] charArray = this.value.toCharArray();
        final byte[] bytes = new byte[charArray.length];
        for (int i = 0; i != charArray.length; ++i) {
            // Converts back to one byte per char by keeping the low 8 bits, the reverse of the
            // constructor's widening.
            bytes[i] = (byte)charArray[i];
        }
        derOutputStream.write(18);
        derOutputStream.writeLength(bytes.length);
        derOutputStream.write(bytes);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final boolean equals(final Object o) {
        if (!(o instanceof NumericString)) {
            return false;
        }
        final NumericString numericString = (NumericString)o;
        return this.value.equals(numericString.value);
    }
}
