/*
 * Encodes values in BER form: an Asn1Object encodes itself onto this stream, an AsnConvertible is
 * converted first, and anything else raises IOException.
 */
package unnamed;

import java.io.IOException;

public final class BerOutputStream extends DEROutputStream {
    @Override
	public final void writeObject(Object object) throws IOException {
		if (object == null) {
			// A null value is written as an ASN.1 NULL, which is tag 0x05 with length zero.
			write(0x05);
			write(0x00);
		} else {
			if (object instanceof Asn1Object) {
				((Asn1Object) object).encode(this);
			} else if (object instanceof AsnConvertible) {
				((AsnConvertible) object).toAsn().encode(this);
			} else {
				throw new IOException("object not BEREncodable");
			}
		}
	}

    protected BerOutputStream() {
        super(null);
    }
}
