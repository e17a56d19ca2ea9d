package unnamed;

import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Splits an RFC 2253 distinguished name into its attributes: the attribute type OIDs (dotted
 * strings) and their string values, in the order the name lists them.
 */
public final class DistinguishedNameParser {
	public static final String COMMON_NAME = "2.5.4.3";
	public static final String ORGANIZATION = "2.5.4.10";
	public static final String ORGANIZATIONAL_UNIT = "2.5.4.11";

	private final Vector values = new Vector();
	private final Vector oids = new Vector();

	public DistinguishedNameParser(String name) {
		for (RDN rdn : new X500Name(name).getRDNs()) {
			for (AttributeTypeAndValue attribute : rdn.getTypesAndValues()) {
				this.oids.addElement(attribute.getType().getId());
				ASN1Encodable value = attribute.getValue();
				this.values.addElement(value instanceof ASN1String ? ((ASN1String) value).getString() : IETFUtils.valueToString(value));
			}
		}
	}

	public final Vector getValues() {
		return this.values;
	}

	public final Vector getOids() {
		return this.oids;
	}
}
