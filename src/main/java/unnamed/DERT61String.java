/*
 * Holds an ASN.1 T61String as chars taken from unsigned byte values, and writes it back through
 * writeEncoded with tag 20 and one byte per char.
 */
package unnamed;

import java.io.IOException;

public final class DERT61String extends Asn1Object {
	private String string;

	public DERT61String(final byte[] string) {
		char[] cs = new char[string.length];

		for (int i = 0; i != cs.length; i++) {
			// Masking with 0xff keeps high bytes positive, so byte -1 becomes char 255 rather than
			// a negative value.
			cs[i] = (char) (string[i] & 0xff);
		}

		this.string = new String(cs);
	}

	@Override
	final void encode(final DEROutputStream out) throws IOException {
		char[] cs = this.string.toCharArray();
		byte[] bs = new byte[cs.length];

		// The cast keeps only the low byte of each char.
		for (int i = 0; i != cs.length; i++) {
			bs[i] = (byte) cs[i];
		}

		out.writeEncoded(20, bs);
	}

	@Override
	public final boolean equals(final Object o) {
		if ((o == null) || !(o instanceof DERT61String)) {
			return false;
		}

		return this.string.equals(((DERT61String) o).string);
	}

	@Override
	public final int hashCode() {
		return this.string.hashCode();
	}

}
