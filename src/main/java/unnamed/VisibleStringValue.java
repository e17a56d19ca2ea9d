/*
 * Holds a string built from bytes one char each and writes it with tag 26, then its length, then
 * each char's low byte. Equality and hashing use only the string, so two values built from the
 * same bytes match.
 */
package unnamed;

import java.io.IOException;

public final class VisibleStringValue
    extends Asn1Object
{
    private String string;

    /**
     * Basic constructor - byte encoded string.
     *
     * @param string the byte encoded string.
     */
    public VisibleStringValue(
        byte[] string)
    {
        char[]      cs = new char[string.length];

        for (int i = 0; i != cs.length; i++)
        {
            // Masking with 0xff stops sign extension: byte -1 becomes char 255, not 65535.
            cs[i] = (char)(string[i] & 0xff);
        }

        this.string = new String(cs);
    }

    @Override
	final void encode(
        DEROutputStream out)
        throws IOException
    {
        char[]          c = string.toCharArray();
        byte[]          b = new byte[c.length];

        for (int i = 0; i != b.length; i++)
        {
            // The cast drops each char's high byte, which undoes the constructor's mapping
            // exactly; a char above 255 set some other way would lose bits here.
            b[i] = (byte)c[i];
        }

        out.write(26);
        out.writeLength(b.length);
        out.write(b);
    }

    @Override
	public final boolean equals(Object o) {
        // null and other types are never equal; otherwise only the text is compared.
        if ((o == null) || (o instanceof VisibleStringValue) == false) {
            return false;
        }

        VisibleStringValue s = (VisibleStringValue) o;

        return string.equals(s.string);
    }

    @Override
	public final int hashCode() {
        return string.hashCode();
    }
}
