/*
 * An octet string that a BER-capable stream writes in constructed indefinite-length form, with one
 * nested octet string per segment. Built from a Vector, it keeps those segments and stores their
 * concatenation as content. Built from bytes, segments stay null and are derived by splitting
 * wherever two zero bytes meet.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class ConstructedOctetString extends DEROctetString {

	private Vector segments;

	private static byte[] concatOctets(Vector vector) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int index = 0;
		// A non-DEROctetString element raises IllegalArgumentException naming its class, and an
		// empty vector yields an empty array.
		while (index != vector.size()) {
			try {
				DEROctetString s = (DEROctetString) vector.elementAt(index);
				out.write(s.getOctets());
				index++;
			} catch (ClassCastException e) {
				throw new IllegalArgumentException(vector.elementAt(index).getClass().getName() + " found in input should only contain DEROctetString");
			} catch (IOException ex) {
				throw new IllegalArgumentException("exception converting octets " + ex.toString());
			}
		}
		return out.toByteArray();
	}

	public ConstructedOctetString(byte[] string) {
		super(string);
	}

	public ConstructedOctetString(Vector vector) {
		super(concatOctets(vector));
		segments = vector;
	}

	@Override
	public final byte[] getOctets() {
		return encoded;
	}

	public final Enumeration getElements() {
		if (segments == null) {
			int state = 0;
			Vector v = new Vector();
			// Each adjacent zero pair splits the content: the segment ends with the first zero and
			// the next starts at the second, so bytes {1,0,0,2} become {1,0} and {0,2}.
			for (int i = 0; i + 1 < encoded.length; i++) {
				if (encoded[i] == 0 && encoded[i + 1] == 0) {
					byte[] accumulate = new byte[i - state + 1];
					System.arraycopy(encoded, state, accumulate, 0, accumulate.length);
					v.addElement(new DEROctetString(accumulate));
					state = i + 1;
				}
			}
			// The tail after the last split is always added, so empty content gives one empty
			// segment.
			byte[] accumulate = new byte[encoded.length - state];
			System.arraycopy(encoded, state, accumulate, 0, accumulate.length);
			v.addElement(new DEROctetString(accumulate));
			return v.elements();
		}
		return segments.elements();
	}

	@Override
	public final void encode(DEROutputStream out) throws IOException {
		if (out instanceof Asn1OutputStream || out instanceof BerOutputStream) {
			// 0x24 is the constructed OCTET STRING tag and 0x80 the indefinite length; the two
			// zero bytes written at the end close it.
			out.write(0x24);
			out.write(0x80);
			if (segments != null) {
				for (int index = 0; index != segments.size(); index++) {
					out.writeObject(segments.elementAt(index));
				}
			} else {
				int state = 0;
				for (int i = 0; i + 1 < encoded.length; i++) {
					if (encoded[i] == 0 && encoded[i + 1] == 0) {
						byte[] accumulate = new byte[i - state + 1];
						System.arraycopy(encoded, state, accumulate, 0, accumulate.length);
						out.writeObject(new DEROctetString(accumulate));
						state = i + 1;
					}
				}
				byte[] accumulate = new byte[encoded.length - state];
				System.arraycopy(encoded, state, accumulate, 0, accumulate.length);
				out.writeObject(new DEROctetString(accumulate));
			}
			out.write(0x00);
			out.write(0x00);
		} else super.encode(out);
	}
}
