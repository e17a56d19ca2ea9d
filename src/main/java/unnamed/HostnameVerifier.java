/*
 * Decides whether an X.509 certificate matches a host name. verify lowercases the host, and a
 * canonical literal IP address is compared only with iPAddress subject alternative names. Any
 * other host is compared with dNSName entries and then with the subject's common name, where the
 * leftmost label may be a wildcard. A certificate parsing failure counts as no match.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;

public final class HostnameVerifier {
    /**
     * This only screens characters (hex digits, dots, colons); isIpAddress also requires a
     * canonical round trip.
     */
    private static Pattern ipAddressPattern = Pattern.compile("^[a-f0-9\\.:]+$");

    public static boolean verify(X509Certificate x509Certificate, String str) {
        // A null certificate or a null or empty host never matches.
        if (x509Certificate == null || str == null || str.length() == 0) {
            return false;
        }
        // Locale.ENGLISH keeps lowercasing independent of the device locale, for example of the
        // Turkish dotless i.
        String host = str.toLowerCase(Locale.ENGLISH);
        if (!isIpAddress(host)) {
            return matchesDnsNameOrCommonName(x509Certificate, host);
        }
        return matchesIpAltName(x509Certificate, host);
    }

    /**
     * True only when the pattern matches and InetAddress gives back exactly the same text. Any
     * other spelling is handled by the DNS-name path instead.
     */
    private static boolean isIpAddress(String str) {
        boolean canonical = true;
        boolean result = (str == null || str.length() == 0) ? false : true;
        if (result) {
            try {
                result = ipAddressPattern.matcher(str).matches();
                if (result) {
                    if (!str.equals(InetAddress.getByName(str).getHostAddress())) {
                        canonical = false;
                    }
                    result = canonical;
                }
            } catch (UnknownHostException e) {
                e.getMessage();
                // A string that InetAddress cannot resolve is not treated as an IP address.
                result = false;
            }
        }
        return result;
    }

    /**
     * Each subject alternative name is a list holding an Integer type followed by its value. The
     * host must equal an iPAddress value's text, ignoring case.
     */
    private static boolean matchesIpAltName(X509Certificate x509Certificate, String str) {
        try {
            Collection<List<?>> subjectAlternativeNames = x509Certificate.getSubjectAlternativeNames();
            if (subjectAlternativeNames != null) {
                for (List<?> list : subjectAlternativeNames) {
                    if (list != null && 2 <= list.size()) {
                        Integer num = (Integer) list.get(0);
                        // 7 is the iPAddress entry type
                        if (num != null && num.intValue() == 7) {
                            String str2 = (String) list.get(1);
                            if (str2 != null && str.equalsIgnoreCase(str2)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (CertificateParsingException e) {
        }
        // IP hosts have no common-name fallback; no matching entry or a parse failure gives false.
        return false;
    }

    /**
     * Any matching dNSName entry returns true at once.
     */
    private static boolean matchesDnsNameOrCommonName(X509Certificate x509Certificate, String str) {
        try {
            Collection<List<?>> subjectAlternativeNames = x509Certificate.getSubjectAlternativeNames();
            if (subjectAlternativeNames != null) {
                for (List<?> list : subjectAlternativeNames) {
                    if (list != null && 2 <= list.size()) {
                        Integer num = (Integer) list.get(0);
                        // 2 is the dNSName entry type
                        if (num != null && num.intValue() == 2) {
                            String str2 = (String) list.get(1);
                            if (str2 != null && matchesDnsName(str, str2)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (CertificateParsingException e) {
        }
        // This is reached when no dNSName entry matched or the names could not be parsed. A
        // missing common name yields no match, because matchesDnsName rejects an empty pattern.
        DistinguishedName subject = new DistinguishedName(x509Certificate.getSubjectX500Principal().getName());
        return matchesDnsName(str, subject.commonName != null ? subject.commonName : "");
    }

    /**
     * The pattern is lowercased and compared in full, then label by label from the right, and the
     * label counts must be equal. Example: "mail.example.com" against "*.example.com" matches
     * "com" and "example", then accepts "*" at label 0. Against "*.com" it fails because 3 and 2
     * labels differ.
     */
    private static boolean matchesDnsName(String str, String str2) {
        if (str == null || str.length() == 0 || str2 == null || str2.length() == 0) {
            return false;
        }
        String pattern = str2.toLowerCase(Locale.ENGLISH);
        boolean equals = str.equals(pattern);
        if (!equals) {
            String[] split = str.split("\\.");
            String[] split2 = pattern.split("\\.");
            int length = split.length;
            int length2 = split2.length;
            if (length == length2) {
                int i = length2 - 1;
                while (i >= 0) {
                    equals = split[i].equals(split2[i]);
                    if (!equals) {
                        // Only the leftmost label may differ, and only through a wildcard.
                        equals = i == 0;
                        if (equals) {
                            // A bare "*" accepts any leftmost label; a partial wildcard such as
                            // "f*" is handed to matchesWildcard.
                            equals = split2[0].equals("*");
                            if (!equals) {
                                equals = matchesWildcard(split[0], split2[0]);
                            }
                        }
                        return equals;
                    } else {
                        i--;
                    }
                }
            }
        }
        return equals;
    }

    /**
     * 42 is the character code of '*', and only its first occurrence acts as a wildcard. The label
     * must be at least as long as the pattern without the star. Example: "fo" against "f*o" has
     * prefix "f" and suffix "o", so the star matches nothing and the result is true.
     */
    private static boolean matchesWildcard(String str, String str2) {
        if (str == null || str2 == null) {
            return false;
        }
        int indexOf = str2.indexOf(42);
        if (indexOf < 0 || str2.length() - 1 > str.length()) {
            return false;
        }
        String substring = str2.substring(0, indexOf);
        String substring2 = str2.substring(indexOf + 1);
        return str.startsWith(substring) && str.endsWith(substring2);
    }

    /**
     * Splits a distinguished name string from getName into its attributes and keeps the common
     * name, organization and unit. If an attribute repeats, the last one in the parser's order
     * wins.
     */
    static final class DistinguishedName {
        private String name;
        String commonName;
        private String organization;
        private String organizationalUnit;

        public DistinguishedName(String str) {
            if (str != null) {
                Object organizationOid = DistinguishedNameParser.ORGANIZATION;
                this.name = str;
                DistinguishedNameParser distinguishedNameParser = new DistinguishedNameParser(str);
                Vector values = distinguishedNameParser.getValues();
                Vector oids = distinguishedNameParser.getOids();
                for (int i2 = 0; i2 < oids.size(); i2++) {
                    if (oids.elementAt(i2).equals(DistinguishedNameParser.COMMON_NAME)) {
                        this.commonName = (String) values.elementAt(i2);
                    } else if (oids.elementAt(i2).equals(DistinguishedNameParser.ORGANIZATION)) {
                        this.organization = (String) values.elementAt(i2);
                    } else if (oids.elementAt(i2).equals(DistinguishedNameParser.ORGANIZATIONAL_UNIT)) {
                        this.organizationalUnit = (String) values.elementAt(i2);
                    }
                }
            }
        }
    }
}
