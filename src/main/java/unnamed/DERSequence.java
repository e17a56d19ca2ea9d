/*
 * Builds an ASN.1 SEQUENCE, either empty, from one object, or from the items of a DefaultSession,
 * and encodes it as tag 48 with a definite length.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public class DERSequence extends AsnSequenceArray {

	/**
	 * create an empty sequence
	 */
	public DERSequence() {
		super();
	}

	/**
	 * create a sequence containing one object
	 */
	public DERSequence(final Asn1Object obj) {
		super();

		this.addObject(obj);
	}

	/**
	 * create a sequence containing a vector of objects.
	 */
	public DERSequence(final DefaultSession vec) {
		super();

		// Each item is cast to AsnConvertible, so an item of another type fails with a
		// ClassCastException.
		for (int i = 0; i != vec.items.size(); i++) {
			this.addObject((AsnConvertible) vec.items
				.elementAt(i));
		}
	}

	@Override
	void encode(final DEROutputStream out) throws IOException {
		// The contents are encoded into a buffer first, because DER needs their total length
		// before it can write them.
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DEROutputStream dOut = new DEROutputStream(bOut);
		Enumeration e = new ElementsFactory.ElementEnumeration((byte) 0);
		while (e.hasMoreElements()) {
			dOut.writeObject(e.nextElement());
		}
		dOut.close();
		byte[] bytes = bOut.toByteArray();
		out.writeEncoded(48, bytes);
	}
}
