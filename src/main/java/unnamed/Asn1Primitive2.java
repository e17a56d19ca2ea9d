package unnamed;

/**
 * Base of the ASN.1 values without content octets.
 */
public abstract class Asn1Primitive2 extends Asn1Primitive {
}
