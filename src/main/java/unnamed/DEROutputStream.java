package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DEROutputStream extends FilterOutputStream {

	public DEROutputStream(final OutputStream os) {
		super(os);
	}

	/*
	 * make definite length encoding: if the length is more than 127 write the number of length octets (with the high bit set)
	 * followed by the length using the lowest possible number of octets.
	 */
	final void writeLength(final int len) throws IOException {
		// Lengths up to 127 fit in one octet. Longer ones take a count octet with the high bit
		// set, then the length itself, so 300 is written as 0x82 0x01 0x2C.
		if (len > 127) {
			int size = 1;
			int val = len;
			while ((val >>>= 8) != 0) {
				size++;
			}
			this.write((byte) (size | 0x80));
			for (int i = (size - 1) * 8; i >= 0; i -= 8) {
				this.write((byte) (len >> i));
			}
		} else {
			this.write((byte) len);
		}
	}

	final void writeEncoded(final int tag, final byte[] bytes) throws IOException {
		this.write(tag);
		this.writeLength(bytes.length);
		this.write(bytes);
	}

	public void writeObject(final Object obj) throws IOException {
		if (obj == null) {
			// A null object is written as a DER NULL: tag 5 with a zero length.
			this.write(5);
			this.write(0);
		} else if (obj instanceof Asn1Object) {
			((Asn1Object) obj).encode(this);
		} else if (obj instanceof AsnConvertible) {
			((AsnConvertible) obj).toAsn().encode(this);
		} else {
			throw new IOException("object not DEREncodable");
		}
	}

}
