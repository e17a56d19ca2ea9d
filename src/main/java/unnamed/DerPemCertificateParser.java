/*
 * Adapts the certificate factory's parser hooks to X.509 certificates. Each of the four overrides
 * hands the pushback stream to one OpenSSLX509Certificate reader: two return a single certificate
 * from DER or PEM input, and two return a list from PKCS#7 PEM or DER input.
 */
package unnamed;

import java.io.PushbackInputStream;
import java.security.cert.X509Extension;
import java.util.List;

import org.conscrypt.OpenSSLX509Certificate;
import org.conscrypt.OpenSSLX509CertificateFactory;

public final class DerPemCertificateParser extends OpenSSLX509CertificateFactory.Parser<OpenSSLX509Certificate> {
    private OpenSSLX509CertificateFactory factory;

    public DerPemCertificateParser(OpenSSLX509CertificateFactory factory) {
            this.factory = factory;
    }

    @Override
    public final X509Extension ˎ(PushbackInputStream inStream)
            throws OpenSSLX509CertificateFactory.ParsingException {
            return OpenSSLX509Certificate.fromX509DerInputStream(inStream);
    }

    @Override
    public final X509Extension ˏ(PushbackInputStream inStream)
            throws OpenSSLX509CertificateFactory.ParsingException {
            return OpenSSLX509Certificate.fromX509PemInputStream(inStream);
    }

    /**
     * Returns a raw List, since a PKCS#7 structure can carry several certificates.
     */
    @Override
    public final List ˊ(PushbackInputStream inStream) throws OpenSSLX509CertificateFactory.ParsingException {
            return OpenSSLX509Certificate.fromPkcs7PemInputStream(inStream);
    }

    @Override
    public final List ˋ(PushbackInputStream inStream)
            throws OpenSSLX509CertificateFactory.ParsingException {
            return OpenSSLX509Certificate.fromPkcs7DerInputStream(inStream);
    }
}
