/*
 * Encodes a set in indefinite-length form when the stream is an Asn1OutputStream or
 * BerOutputStream: tag byte 49 (0x31, constructed SET), length byte 128 (0x80, indefinite), each
 * element, then two zero end-of-contents bytes. Any other stream uses the inherited encoding.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

public final class BerIndefiniteSetEncoder extends DERSet {
    public BerIndefiniteSetEncoder() {}
    BerIndefiniteSetEncoder(DefaultSession v) {
        super(v, false);
    }
    @Override
    final void encode(DEROutputStream out) throws IOException {
        if ((out instanceof Asn1OutputStream) || (out instanceof BerOutputStream)) {
            out.write(49);
            out.write(128);
            for (Enumeration e = new ElementEnumeration((byte) 0); e.hasMoreElements();) {
                out.writeObject(e.nextElement());
            }
            out.write(0);
            out.write(0);
            return;
        }
        super.encode(out);
    }
}
