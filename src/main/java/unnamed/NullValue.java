/*
 * Singleton whose encoding on a BER-capable stream is the single byte 0x05; other streams use the
 * superclass encoding.
 */
package unnamed;

import java.io.IOException;

public final class NullValue extends Asn1Null {

	public static final NullValue INSTANCE2 = new NullValue();

	private NullValue() {
	}

	@Override
	final void encode(DEROutputStream out) throws IOException {
		if (out instanceof Asn1OutputStream || out instanceof BerOutputStream) out.write(0x05);
		else super.encode(out);
	}
}
