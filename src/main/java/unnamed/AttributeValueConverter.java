package unnamed;

/**
 * Turns the text value of a distinguished-name attribute into its ASN.1 form.
 */
public abstract class AttributeValueConverter {
    public abstract Asn1Object createValue(ObjectIdentifier oid, String value);
}
