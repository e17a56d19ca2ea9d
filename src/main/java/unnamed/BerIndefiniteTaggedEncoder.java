/*
 * Writes a tagged object in BER indefinite-length form when the stream is an Asn1OutputStream or
 * BerOutputStream, and uses the inherited encoding for any other stream. The output opens with a
 * context-specific constructed tag byte and the indefinite-length marker. Contents go out through
 * the stream's own writeObject, so nested objects are encoded by the same stream. Two zero bytes
 * close the value.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

public final class BerIndefiniteTaggedEncoder extends TaggedObjectEncoder {
    public BerIndefiniteTaggedEncoder(int tagNo, Asn1Object obj) {
        super(tagNo, obj);
    }
    public BerIndefiniteTaggedEncoder(int tagNo, Asn1Object obj, byte b) {
        // The byte argument is never used; the superclass always receives 0.
        super(tagNo, obj, (byte) 0);
    }
    @Override
    final void encode(DEROutputStream out) throws IOException {
        if ((out instanceof Asn1OutputStream) || (out instanceof BerOutputStream)) {
            // 160 is 0xA0, the context-specific and constructed bits, and OR-ing in the tag number
            // gives, for tag 2, the byte 0xA2.
            out.write(tag | 160);
            out.write(128);
            // The explicit form writes the wrapped inner whole. The implicit form writes only its
            // contents. An octet string goes out as constructed chunks, and a sequence or set
            // writes its elements. Any other type throws.
            if (isInner) {
                out.writeObject(inner);
            } else {
                Enumeration e;
                if (inner instanceof Asn1ByteString) {
                    if (inner instanceof ConstructedOctetString) {
                        e = ((ConstructedOctetString) inner).getElements();
                    } else {
                        // A plain octet string is first wrapped in a ConstructedOctetString so
                        // that its octets can be enumerated as separate elements.
                        e = new ConstructedOctetString(((Asn1ByteString) inner).getOctets()).getElements();
                    }
                    while (e.hasMoreElements()) {
                        out.writeObject(e.nextElement());
                    }
                } else if (inner instanceof AsnSequenceArray) {
                    for (e = ((AsnSequenceArray) inner).new ElementEnumeration((byte) 0); e.hasMoreElements();) {
                        out.writeObject(e.nextElement());
                    }
                } else if (inner instanceof Asn1SetBase) {
                    for (e = ((Asn1SetBase) inner).new ElementEnumeration((byte) 0); e.hasMoreElements();) {
                        out.writeObject(e.nextElement());
                    }
                } else {
                    throw new RuntimeException("not implemented: " + inner.getClass().getName());
                }
            }
            // These two zero bytes are the end-of-contents marker that the 128 length byte above
            // requires.
            out.write(0);
            out.write(0);
            return;
        }
        super.encode(out);
    }
}
