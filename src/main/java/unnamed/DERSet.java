package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * a DER Set object, this is a sorted set as if they were
 * encoded as ASN.1.
 */
public class DERSet extends Asn1SetBase {

	/**
	 * create an empty set
	 */
	public DERSet() {
		super();
	}

	/**
	 * create a Set containing a vector of objects, sorted by their encodings.
	 * 
	 * @param vec
	 *            - a vector of objects making up the set.
	 */
	public DERSet(final DefaultSession vec) {
		this(vec, true);
	}

	/**
	 * With doSort false the elements keep the vector's order.
	 */
	DERSet(final DefaultSession vec, final boolean doSort) {
		super();

		for (int i = 0; i != vec.items
			.size(); i++) {
			this.addObject((AsnConvertible) vec.items
				.elementAt(i));
		}

		// Bubble sort by encoding, comparing bytes as unsigned, repeated until a pass makes no
		// swap. Encoding 02 01 03 sorts before 02 01 05, and a prefix sorts before any longer
		// encoding it starts.
		if (doSort) {
			if (this.count > 1) {
				boolean swapped = true;

				while (swapped) {
					// a always holds the encoding of the element at i. After a swap that same
					// element sits at i + 1, so a is still the one to compare next.
					byte[] a = ElementsFactory.getEncoding(this
						.getObjectAt(0));

					swapped = false;

					for (int i = 0; i != this.count - 1; i++) {
						byte[] b = ElementsFactory.getEncoding(this
							.getObjectAt(i + 1));
						boolean needsSwap;

						if (a.length <= b.length) {
							// a is in order if it is a prefix of b or its first differing byte is smaller
							needsSwap = false;
							for (int j = 0; j != a.length; j++) {
								int ai = (a[j]) & 0xff, bi = (b[j]) & 0xff;
								if (ai > bi) {
									needsSwap = true;
									break;
								} else if (ai < bi) {
									break;
								}
							}
						} else {
							// a is in order only if its first differing byte is smaller
							needsSwap = true;
							for (int j = 0; j != b.length; j++) {
								int ai = (a[j]) & 0xff, bi = (b[j]) & 0xff;
								if (ai < bi) {
									needsSwap = false;
									break;
								} else if (ai > bi) {
									break;
								}
							}
						}

						if (needsSwap) {
							swapped = true;
							AsnConvertible o = this.getObjectAt(i);
							super.setObjectAt(this.getObjectAt(i + 1), i);

							super.setObjectAt(o, i + 1);
						} else {
							a = b;
						}
					}
				}
			}
		}
	}

	@Override
	void encode(final DEROutputStream out) throws IOException {
		// Contents are encoded into a scratch buffer first, because the length precedes them. Tag
		// 49 is SET with the constructed bit set.
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DEROutputStream dOut = new DEROutputStream(bOut);
		Enumeration e = new ElementsFactory.ElementEnumeration((byte) 0);
		while (e.hasMoreElements()) {
			dOut.writeObject(e.nextElement());
		}
		dOut.close();
		byte[] bytes = bOut.toByteArray();
		out.writeEncoded(49, bytes);

	}
}
