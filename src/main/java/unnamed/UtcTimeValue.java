/*
 * Holds an ASN.1 time string built one char per byte and writes it back with tag 23, then its
 * length, then the low byte of each char. Equality, hashing and toString use the string alone.
 */
package unnamed;

import java.io.IOException;

public final class UtcTimeValue extends Asn1Object {
	private String     value;

	/**
	 * Builds the value from the raw bytes, one character per byte.
	 *
	 * @param milis the encoded time string.
	 */
	UtcTimeValue(
			byte[]      milis)
	{
		char[]              dateC = new char[milis.length];

		for (int i = 0; i != dateC.length; i++)
		{
			// Masking with 0xff stops sign extension, so byte -1 becomes char 255 and not 65535.
			dateC[i] = (char)(milis[i] & 0xff);
		}

		value = new String(dateC);
	}

	@Override
	final void encode(
			DEROutputStream out)
			throws IOException
			{
		char[]      dateC = value.toCharArray();
		byte[]      date = new byte[dateC.length];

		for (int i = 0; i != date.length; i++)
		{
			// The cast keeps only the low 8 bits, which reverses the constructor's mapping, so any
			// byte array round-trips unchanged: byte 0xB5 becomes char 181 and then 0xB5 again.
			date[i] = (byte)dateC[i];
		}

		out.write(23);
		out.writeLength(date.length);
		out.write(date);
			}

	@Override
	public final boolean equals(Object o) {
		if ((o == null) || (o instanceof UtcTimeValue) == false) {
			return false;
		}

		return value.equals(((UtcTimeValue) o).value);
	}

	@Override
	public final int hashCode() {
		return value.hashCode();
	}

	@Override
	public final String toString() {
		return value;
	}
}
