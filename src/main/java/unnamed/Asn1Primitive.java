package unnamed;

/**
 * Base of the ASN.1 values that are encoded directly rather than through another object.
 */
public abstract class Asn1Primitive extends Asn1Object {
}
