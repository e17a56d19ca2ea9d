/*
 * Adapts the certificate factory's parser hooks to certificate revocation lists. Each of the four
 * overrides hands the pushback stream to one OpenSSLX509CRL reader: two return a single CRL from
 * DER or PEM X.509 input, and two return a list from PKCS#7 PEM or DER input.
 */
package unnamed;

import java.io.PushbackInputStream;
import java.security.cert.X509Extension;
import java.util.List;

import org.conscrypt.OpenSSLX509CRL;
import org.conscrypt.OpenSSLX509CertificateFactory;

public final class CrlParser extends OpenSSLX509CertificateFactory.Parser<OpenSSLX509CRL> {
    private OpenSSLX509CertificateFactory factory;

    public CrlParser(OpenSSLX509CertificateFactory factory) {
            this.factory = factory;
    }

    @Override
    public final X509Extension ˎ(PushbackInputStream inputStream)
            throws OpenSSLX509CertificateFactory.ParsingException {
            return OpenSSLX509CRL.fromX509DerInputStream(inputStream);
    }

    @Override
    public final X509Extension ˏ(PushbackInputStream inputStream)
            throws OpenSSLX509CertificateFactory.ParsingException {
            return OpenSSLX509CRL.fromX509PemInputStream(inputStream);
    }

    @Override
    public final List ˊ(PushbackInputStream inputStream)
            throws OpenSSLX509CertificateFactory.ParsingException {
            // Returns a raw List, since a PKCS#7 structure can carry more than one CRL.
            return OpenSSLX509CRL.fromPkcs7PemInputStream(inputStream);
    }

    @Override
    public final List ˋ(PushbackInputStream inputStream)
            throws OpenSSLX509CertificateFactory.ParsingException {
            return OpenSSLX509CRL.fromPkcs7DerInputStream(inputStream);
    }
}
