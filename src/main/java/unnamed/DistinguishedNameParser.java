package unnamed;

import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * Splits an RFC 2253 distinguished name, as X500Principal.getName() gives it, into its attribute
 * types (as object identifiers) and values, in the order they appear. Escaped characters are
 * unescaped; a value in the '#' hex form is kept as written.
 */
public final class DistinguishedNameParser {
    public static final ObjectIdentifier COMMON_NAME = new ObjectIdentifier("2.5.4.3");
    public static final ObjectIdentifier ORGANIZATION = new ObjectIdentifier("2.5.4.10");
    public static final ObjectIdentifier ORGANIZATIONAL_UNIT = new ObjectIdentifier("2.5.4.11");
    /** emailAddress, an IA5 string */
    public static final ObjectIdentifier ia5OidA = new ObjectIdentifier("1.2.840.113549.1.9.1");
    /** domainComponent, an IA5 string */
    public static final ObjectIdentifier ia5OidB = new ObjectIdentifier("0.9.2342.19200300.100.1.25");
    /** dateOfBirth, a generalized time */
    public static final ObjectIdentifier timeOid = new ObjectIdentifier("1.3.6.1.5.5.7.9.1");

    private static final HashMap<String, ObjectIdentifier> keywords = new HashMap<String, ObjectIdentifier>();

    static {
        keywords.put("CN", COMMON_NAME);
        keywords.put("O", ORGANIZATION);
        keywords.put("OU", ORGANIZATIONAL_UNIT);
        keywords.put("C", new ObjectIdentifier("2.5.4.6"));
        keywords.put("L", new ObjectIdentifier("2.5.4.7"));
        keywords.put("ST", new ObjectIdentifier("2.5.4.8"));
        keywords.put("STREET", new ObjectIdentifier("2.5.4.9"));
        keywords.put("DC", ia5OidB);
        keywords.put("UID", new ObjectIdentifier("0.9.2342.19200300.100.1.1"));
        keywords.put("EMAILADDRESS", ia5OidA);
    }

    private final Vector oids = new Vector();
    private final Vector values = new Vector();

    public DistinguishedNameParser(String name) {
        int pos = 0;
        int length = name.length();
        while (pos < length) {
            // attribute type up to '='
            int eq = name.indexOf('=', pos);
            if (eq < 0) {
                throw new IllegalArgumentException("badly formatted directory string");
            }
            String type = name.substring(pos, eq).trim();
            pos = eq + 1;
            // value up to an unescaped ',', ';' or '+'
            StringBuilder value = new StringBuilder();
            boolean quoted = false;
            while (pos < length) {
                char c = name.charAt(pos);
                if (c == '\\' && pos + 1 < length) {
                    char next = name.charAt(pos + 1);
                    if (isHexDigit(next) && pos + 2 < length && isHexDigit(name.charAt(pos + 2))) {
                        // \xx escapes a byte of the UTF-8 form
                        int start = pos;
                        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                        while (pos + 2 < length && name.charAt(pos) == '\\' && isHexDigit(name.charAt(pos + 1)) && isHexDigit(name.charAt(pos + 2))) {
                            bytes.write(Integer.parseInt(name.substring(pos + 1, pos + 3), 16));
                            pos += 3;
                        }
                        try {
                            value.append(new String(bytes.toByteArray(), "UTF-8"));
                        } catch (java.io.UnsupportedEncodingException e) {
                            value.append(name, start, pos);
                        }
                        continue;
                    }
                    value.append(next);
                    pos += 2;
                    continue;
                }
                if (c == '"') {
                    quoted = !quoted;
                    pos++;
                    continue;
                }
                if (!quoted && (c == ',' || c == ';' || c == '+')) {
                    break;
                }
                value.append(c);
                pos++;
            }
            oids.addElement(toOid(type));
            values.addElement(value.toString().trim());
            // skip the separator
            pos++;
        }
    }

    public final Vector getOids() {
        return oids;
    }

    public final Vector getValues() {
        return values;
    }

    private static ObjectIdentifier toOid(String type) {
        String upper = type.toUpperCase(Locale.ENGLISH);
        if (upper.startsWith("OID.")) {
            return new ObjectIdentifier(type.substring(4));
        }
        if (type.length() > 0 && Character.isDigit(type.charAt(0))) {
            return new ObjectIdentifier(type);
        }
        ObjectIdentifier oid = keywords.get(upper);
        if (oid == null) {
            throw new IllegalArgumentException("Unknown object id - " + type + " - passed to distinguished name");
        }
        return oid;
    }

    private static boolean isHexDigit(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }
}
