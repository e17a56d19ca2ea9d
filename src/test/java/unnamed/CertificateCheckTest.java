package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.fenreto.rdplib.CertificateManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import org.junit.Test;

public class CertificateCheckTest {
    // Self-signed, subject "CN=rdp.example.test,O=Example\, Inc." and no subject alternative names.
    private static final String PEM = ""
            + "-----BEGIN CERTIFICATE-----\n"
            + "MIICRDCCAa2gAwIBAgIUGPut2sNWr2KhOcc/H8Cbw8Ev9VowDQYJKoZIhvcNAQEL\n"
            + "BQAwMzEWMBQGA1UECgwNRXhhbXBsZSwgSW5jLjEZMBcGA1UEAwwQcmRwLmV4YW1w\n"
            + "bGUudGVzdDAgFw0yNjEyMTYxMTE0MDBaGA8yMTI2MTEyMjExMTQwMFowMzEWMBQG\n"
            + "A1UECgwNRXhhbXBsZSwgSW5jLjEZMBcGA1UEAwwQcmRwLmV4YW1wbGUudGVzdDCB\n"
            + "nzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAv3zMj5rtv8AcX8YO4kMzbjCXRQoX\n"
            + "0gwC7ktmBatbEpOi3eAsDMVf58mabWEKMvP7ZjrPdjIWfM/psnaHvPStDbN4Cpxd\n"
            + "FnmJebOn+CYW6rXXiAJj4uY55xx3zPR11BuyvNuAPpuxlZuF392gxvqGjdYrCqEe\n"
            + "Le9i6+CFcGRunO0CAwEAAaNTMFEwHQYDVR0OBBYEFAY8TrwVpt8HzMdJpoLWh2+k\n"
            + "rED2MB8GA1UdIwQYMBaAFAY8TrwVpt8HzMdJpoLWh2+krED2MA8GA1UdEwEB/wQF\n"
            + "MAMBAf8wDQYJKoZIhvcNAQELBQADgYEAU2utHF7P2aaP/ggF+Cfxjj+GCLG5gNsj\n"
            + "JPYVRrjqe0tRV9vaIJCfkbS3YBOBtf6tnajq6Ynv8ccVxXxnY7nR2Is1X/l5P7If\n"
            + "ngWkkxVM+kHzYJvTgbPw6TGO1YfNF6LLleu8KbXT/ftM5NGBAOWTooIgmrxUl+u6\n"
            + "cW9kxqn5Zbw=\n"
            + "-----END CERTIFICATE-----\n";

    static X509Certificate[] chain() throws Exception {
        return new X509Certificate[] { (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(PEM.getBytes(StandardCharsets.US_ASCII))) };
    }

    /** Keeps the app's keystore and host exceptions in memory. */
    private static CertificateManager manager() throws Exception {
        CertificateManager manager = new CertificateManager() {
            @Override
            public void loadKeyStore() throws java.io.IOException, java.security.KeyStoreException,
                    java.security.NoSuchAlgorithmException, CertificateException {
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, null);
            }

            @Override
            public void saveKeyStore() {
            }

            @Override
            public void reset() {
            }

            @Override
            public void loadHostnameExceptions() {
                hostnameExceptions = new HashMap();
            }

            @Override
            public void saveHostnameExceptions() {
            }
        };
        manager.initTrustManagers();
        return manager;
    }

    private static void check(CertificateManager manager, X509Certificate[] chain, String host) throws CertificateException {
        new CertificateManager.ServerTrustManager(manager, host).checkServerTrusted(chain, "RSA");
    }

    @Test
    public void untrustedCertificateIsReportedUntilTheUserAcceptsIt() throws Exception {
        CertificateManager manager = manager();
        X509Certificate[] chain = chain();
        try {
            check(manager, chain, "rdp.example.test");
            fail("a self-signed certificate passed");
        } catch (CertificateException expected) {
        }
        assertEquals(CertificateManager.CertificateError.Type.UNTRUSTED, manager.lastError.type);
        assertSame(chain, manager.lastError.chain);

        manager.addTrustedCertificates(chain, false);
        // Host name taken from the common name; the escaped comma in O must not split the name.
        check(manager, chain, "RDP.example.test");
        assertNull(manager.lastError);
    }

    @Test
    public void otherHostNeedsAHostnameException() throws Exception {
        CertificateManager manager = manager();
        X509Certificate[] chain = chain();
        manager.addTrustedCertificates(chain, false);
        try {
            check(manager, chain, "other.example.test");
            fail("the certificate passed for another host");
        } catch (CertificateException expected) {
        }
        assertEquals(CertificateManager.CertificateError.Type.HOSTNAME_MISMATCH, manager.lastError.type);
        assertEquals("other.example.test", manager.lastError.hostname);

        manager.addHostnameException(chain[0], "Other.Example.Test", false);
        check(manager, chain, "other.example.test");
        assertNull(manager.lastError);
    }
}
