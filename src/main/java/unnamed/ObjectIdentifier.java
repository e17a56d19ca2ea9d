/*
 * Converts ASN.1 object identifiers between dotted-decimal text and DER content bytes under tag 6.
 * The byte constructor decodes base-128 arcs and switches to BigInteger for arcs too large for a
 * long. The string constructor only checks the text's shape. encode splits the text on dots,
 * merges the first two arcs as first*40+second, and writes each arc in base 128 with the
 * continuation bit on every byte except the last. Both constructors intern the identifier string,
 * and equality, hashing and toString all use it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

public final class ObjectIdentifier extends Asn1Object
{
    /**
     * Dotted-decimal text such as "1.2.840".
     */
    public String identifier;

    ObjectIdentifier(final byte[] array) {
        final StringBuffer sb = new StringBuffer();
        long value = 0L;
        BigInteger bigValue = null;
        boolean first = true;
        // Base-128 arcs; the first encoded arc holds the first two components.
        for (int i = 0; i != array.length; ++i) {
            final int b = array[i] & 0xFF;
            // The threshold is 2^55, so one more 7-bit shift plus 127 still fits in a signed long.
            // Beyond it, the arc continues in a BigInteger seeded with the value accumulated so
            // far.
            if (value < 36028797018963968L) {
                value = 128L * value + (b & 0x7F);
                if ((b & 0x80) == 0x0) {
                    if (first) {
                        // The first encoded arc splits into two components: values under 40 give
                        // "0.v", 40 to 79 give "1.(v-40)", and 80 or more give "2.(v-80)". For
                        // example, byte 0x2A = 42 decodes to "1.2".
                        switch ((int)value / 40) {
                            case 0: {
                                sb.append('0');
                                break;
                            }
                            case 1: {
                                sb.append('1');
                                value -= 40L;
                                break;
                            }
                            default: {
                                sb.append('2');
                                value -= 80L;
                                break;
                            }
                        }
                        first = false;
                    }
                    // Each completed arc is appended after a dot and the accumulator is reset; for
                    // the first arc, this appends the second component.
                    sb.append('.');
                    sb.append(value);
                    value = 0L;
                }
            }
            else {
                if (bigValue == null) {
                    bigValue = BigInteger.valueOf(value);
                }
                // A large arc gains 7 bits per byte until a byte without the 0x80 bit ends it.
                // Then it is appended and both accumulators are reset.
                bigValue = bigValue.shiftLeft(7).or(BigInteger.valueOf(b & 0x7F));
                if ((b & 0x80) == 0x0) {
                    sb.append('.');
                    sb.append(bigValue);
                    bigValue = null;
                    value = 0L;
                }
            }
        }
        this.identifier = sb.toString().intern();
    }

    /**
     * Scans from the end. A digit allows a following dot, a dot is accepted only when a digit
     * comes after it, and any other character rejects the string. The scan must end just after
     * seeing a digit, so "1.2" passes while "1..2", ".1", "1." and "" throw.
     */
    public ObjectIdentifier(final String s) {
        boolean periodAllowed = false;
        for (int i = s.length() - 1; i >= 0; --i) {
            final char c = s.charAt(i);
            if ('0' <= c && c <= '9') {
                periodAllowed = true;
            }
            else {
                if (c != '.') {
                    periodAllowed = false;
                    break;
                }
                if (!periodAllowed) {
                    periodAllowed = false;
                    break;
                }
                periodAllowed = false;
            }
        }
        if (!periodAllowed) {
            throw new IllegalArgumentException("string " + s + " not an OID");
        }
        this.identifier = s.intern();
    }

    /**
     * Writes n as big-endian 7-bit groups. Each nested test adds one more leading group, and every
     * leading byte gets the 0x80 continuation bit. ByteArrayOutputStream.write keeps only the low
     * 8 bits, so higher bits drop out of each shifted value. For example, 300 becomes 0x82 0x2C.
     */
    private static void writeBase128Long(final ByteArrayOutputStream byteArrayOutputStream, long n) throws IOException {
        if (n >= 128L) {
            if (n >= 16384L) {
                if (n >= 2097152L) {
                    if (n >= 268435456L) {
                        if (n >= 34359738368L) {
                            if (n >= 4398046511104L) {
                                if (n >= 562949953421312L) {
                                    if (n >= 72057594037927936L) {
                                        byteArrayOutputStream.write((int)(n >> 56) | 0x80);
                                    }
                                    byteArrayOutputStream.write((int)(n >> 49) | 0x80);
                                }
                                byteArrayOutputStream.write((int)(n >> 42) | 0x80);
                            }
                            byteArrayOutputStream.write((int)(n >> 35) | 0x80);
                        }
                        byteArrayOutputStream.write((int)(n >> 28) | 0x80);
                    }
                    byteArrayOutputStream.write((int)(n >> 21) | 0x80);
                }
                byteArrayOutputStream.write((int)(n >> 14) | 0x80);
            }
            byteArrayOutputStream.write((int)(n >> 7) | 0x80);
        }
        byteArrayOutputStream.write((int)n & 0x7F);
    }

    private static void writeBase128BigInteger(final ByteArrayOutputStream byteArrayOutputStream, BigInteger value) throws IOException {
        // The number of 7-bit groups is the bit length rounded up. A zero value has bit length 0,
        // so it is written as a single 0x00 byte.
        final int n = (value.bitLength() + 6) / 7;
        if (n == 0) {
            byteArrayOutputStream.write(0);
            return;
        }
        final byte[] array = new byte[n];
        // Fills the groups from the last position backwards, taking the low 7 bits each time with
        // the continuation bit set. Afterwards, the final byte's continuation bit is cleared.
        for (int i = n - 1; i >= 0; --i) {
            array[i] = (byte)((value.intValue() & 0x7F) | 0x80);
            value = value.shiftRight(7);
        }
        array[n - 1] &= 0x7F;
        byteArrayOutputStream.write(array);
    }

    @Override
    final void encode(final DEROutputStream derOutputStream) throws IOException {
        final DotTokenizer dotTokenizer = new DotTokenizer(this.identifier);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final DEROutputStream derOutputStream2 = new DEROutputStream(out);
        // The first two arcs share one encoded value; for example, "1.2" gives 1*40+2 = 42.
        writeBase128Long(out, Integer.parseInt(dotTokenizer.nextToken()) * 40 + Integer.parseInt(dotTokenizer.nextToken()));
        while (dotTokenizer.position != -1) {
            final String nextToken = dotTokenizer.nextToken();
            // A token under 18 digits is at most 10^17-1, which fits easily in a long. Longer
            // tokens go through BigInteger.
            if (nextToken.length() < 18) {
                writeBase128Long(out, Long.parseLong(nextToken));
            }
            else {
                writeBase128BigInteger(out, new BigInteger(nextToken));
            }
        }
        derOutputStream2.close();
        derOutputStream.writeEncoded(6, out.toByteArray());
    }

    @Override
    public final int hashCode() {
        return this.identifier.hashCode();
    }

    @Override
    public final boolean equals(final Object o) {
        return o != null && o instanceof ObjectIdentifier && this.identifier.equals(((ObjectIdentifier)o).identifier);
    }

    @Override
    public final String toString() {
        return this.identifier;
    }
}
