/*
 * Writes objects in ASN.1 form: null becomes an ASN.1 NULL, ASN.1 objects encode themselves onto
 * this stream, and convertible objects are turned into ASN.1 first; anything else raises
 * IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class Asn1OutputStream extends DEROutputStream
{
    public Asn1OutputStream(
            OutputStream os)
    {
        super(os);
    }

    @Override
    public final void writeObject(Object obj)
            throws IOException {
        if (obj == null)
        {
            // ASN.1 NULL: tag 5, length 0
            write(5);
            write(0);
        }
        else if (obj instanceof Asn1Object)
        {
            ((Asn1Object)obj).encode(this);
        }
        else if (obj instanceof AsnConvertible)
        {
            ((AsnConvertible)obj).toAsn().encode(this);
        }
        else
        {
            throw new IOException("object not ASN1Encodable");
        }
    }

}
