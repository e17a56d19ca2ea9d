/*
 * Turns an attribute value string into an ASN.1 object: a '#'-prefixed value is hex-decoded and
 * parsed as DER, otherwise the OID picks Ia5String, GeneralizedTime or a UTF-8 string.
 */
package unnamed;

import java.io.IOException;

public final class Asn1ValueFactory extends AttributeValueConverter {
    @Override
    public final Asn1Object createValue(ObjectIdentifier oid, String value) {
        if (value.length() != 0 && value.charAt(0) == '#') {
            try {
                String hex = RemoteFxDecoderFactory.toAsciiLower(value);
                // Skips the '#' and takes two digits per byte, so "#1f" gives the single byte
                // 0x1f, and an odd trailing digit, as in "#abc", is dropped.
                byte[] bytes = new byte[(hex.length() - 1) / 2];
                for (int i = 0; i != bytes.length; i++) {
                    char c1 = hex.charAt(i * 2 + 1);
                    char c2 = hex.charAt(i * 2 + 1 + 1);
                    // Only 'a' to 'f' are taken as hex letters; every character below 'a' is read
                    // as a decimal digit.
                    if (c1 < 'a') {
                        bytes[i] = (byte) ((c1 - '0') << 4);
                    } else {
                        bytes[i] = (byte) ((c1 - 'a' + 10) << 4);
                    }
                    if (c2 < 'a') {
                        bytes[i] |= (byte) (c2 - '0');
                    } else {
                        bytes[i] |= (byte) (c2 - 'a' + 10);
                    }
                }

                return new DerParser(bytes).parse();
            } catch (final IOException ex) {
                // Only the OID's identifier goes into the message; the IOException is not carried
                // along.
                throw new RuntimeException("can't recode value for oid " + oid.identifier);
            }
        }

        if (oid.equals(DistinguishedNameParser.ia5OidA) || oid.equals(DistinguishedNameParser.ia5OidB)) {
            return new Ia5String(value);
        } else if (oid.equals(DistinguishedNameParser.timeOid)) {
            return new GeneralizedTime(value);
        } else {
            return new Utf8StringValue(value);
        }
    }
}
