package unnamed;

import java.io.IOException;

public class DEROctetString extends Asn1ByteString {

	public DEROctetString(final byte[] string) {
		super(string);
	}

	/**
	 * return the encoding of the byte array making up the octet string.
	 */
	@Override
	void encode(final DEROutputStream out) throws IOException {
		// Tag 4 marks an octet string; it is followed by a definite length and the raw bytes.
		byte[] string = encoded;
		out.write(4);// type
		out.writeLength(string.length);// length
		out.write(string);
	}
}
