/*
 * Gives subclasses an ASN.1 identity: toAsn, hashCode and equals all delegate to computeKey, which
 * runs again on every call.
 */
package unnamed;

public abstract class AbstractKey implements AsnConvertible {

    public abstract Asn1Object computeKey();

    @Override
    public final Asn1Object toAsn() { return computeKey(); }
    
    @Override
    public int hashCode() { return computeKey().hashCode(); }

    @Override
    public boolean equals(Object o) {
        if (null == o || !(o instanceof AsnConvertible)) return false;
        final AsnConvertible obj = (AsnConvertible)o;
        // Compares with the other object's toAsn, so any AsnConvertible whose ASN.1 form is equal
        // counts as equal, not only AbstractKey subclasses.
        return computeKey().equals(obj.toAsn());
    }
}
