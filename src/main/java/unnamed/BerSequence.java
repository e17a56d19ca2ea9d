/*
 * A DER sequence that switches to indefinite-length form on a BER-capable stream and falls back to
 * the definite-length DER encoding on any other stream.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

public final class BerSequence extends DERSequence {

	public BerSequence() {
		super();
	}

	public BerSequence(Asn1Object object) {
		super(object);
	}

	public BerSequence(DefaultSession vector) {
		super(vector);
	}

	@Override
	final void encode(DEROutputStream out) throws IOException {
		if (out instanceof Asn1OutputStream || out instanceof BerOutputStream) {
			// 0x30 is the constructed SEQUENCE tag and 0x80 marks an indefinite length, so no
			// content length has to be known up front.
			out.write(0x30);
			out.write(0x80);
			Enumeration elements = new ElementsFactory.ElementEnumeration((byte) 0);
			while (elements.hasMoreElements()) {
				out.writeObject(elements.nextElement());
			}
			// These two zero bytes are the end-of-contents marker that closes the indefinite
			// length; without them a reader would run past the sequence.
			out.write(0x00);
			out.write(0x00);
		} else super.encode(out);
	}
}
