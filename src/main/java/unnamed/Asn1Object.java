/*
 * Base for ASN.1 values, each of which serves as its own key through computeKey. Subclasses must
 * supply equality, hashing and DER encoding.
 */
package unnamed;

import java.io.IOException;

public abstract class Asn1Object extends AbstractKey
{
    @Override
    public final Asn1Object computeKey() {
        return this;
    }

    @Override
    public abstract boolean equals(final Object p0);

    @Override
    public abstract int hashCode();

    abstract void encode(final DEROutputStream p0) throws IOException;
}
