/*
 * Holds an ASN.1 PrintableString as a Java string built from unsigned byte values, and writes it
 * back with DER tag 19, a definite length and one byte per char.
 */
package unnamed;

import java.io.IOException;

public final class DERPrintableString extends Asn1Object {

	private final String value;

	public DERPrintableString(final byte[] bytes) {
		char[] bb = new char[bytes.length];
		for (int i = 0; i != bb.length; i++) {
			bb[i] = (char) (bytes[i] & 0xff);
		}
		// Interning lets equal strings share one instance, but equality still compares contents.
		this.value = new String(bb).intern();
	}

	@Override
	final void encode(final DEROutputStream out) throws IOException {
		char[] chars = this.value.toCharArray();
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i != chars.length; i++) {
			// The cast keeps only the low byte of each char, so only chars up to 0xFF round-trip,
			// and the constructor makes only such chars.
			bytes[i] = (byte) chars[i];
		}
		out.write(19);
		out.writeLength(bytes.length);
		out.write(bytes);
	}

	@Override
	public final int hashCode() {
		return this.value.hashCode();
	}

	@Override
	public final boolean equals(final Object o) {
		if (!(o instanceof DERPrintableString)) {
			return false;
		}
		DERPrintableString s = (DERPrintableString) o;
		return this.value.equals(s.value);
	}

	@Override
	public final String toString() {
		return this.value;
	}

}
