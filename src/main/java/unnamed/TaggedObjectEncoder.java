/*
 * Encodes a context-specific tagged wrapper by first DER-encoding inner into a buffer. When
 * isInner is set, the whole encoding is written under the constructed identifier 160 | tag.
 * Otherwise the inner's first identifier byte is overwritten with 160 | tag or 128 | tag, keeping
 * its constructed bit.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TaggedObjectEncoder extends TaggedValue {
	public TaggedObjectEncoder(int k, Asn1Object obj) {
		super(k, obj);
	}

	public TaggedObjectEncoder(int k, Asn1Object obj, byte b) {
		super(k, obj, (byte) 0);
	}

	public TaggedObjectEncoder(int k) {
		super(k, new DERSequence(), (byte) 0);
	}

	@Override
	void encode(DEROutputStream dEROutputStream) throws IOException {
		//
		// add in the explicit tag information for the contained object.
		//
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		DEROutputStream dOut1 = new DEROutputStream(bytesOut);
		dOut1.writeObject(inner);
		dOut1.close();
		byte enc[] = bytesOut.toByteArray();
		// The explicit form keeps the inner's own identifier and length inside a new outer header.
		if (isInner) {
			dEROutputStream.writeEncoded(160 | tag, enc);
		} else {
			// Bit 32 marks a constructed encoding; for example, a SEQUENCE starting 0x30 has it
			// set, so tag 2 gives 0xA2.
			if ((enc[0] & 32) != 0) {
				enc[0] = (byte) (160 | tag); // constructed
			} else {
				enc[0] = (byte) (128 | tag); // primitive
			}
			dEROutputStream.write(enc);
		}
	}
}
