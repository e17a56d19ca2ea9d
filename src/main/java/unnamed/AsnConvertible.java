package unnamed;

/**
 * Anything that has an ASN.1 object form.
 */
public interface AsnConvertible {
    Asn1Object toAsn();
}
