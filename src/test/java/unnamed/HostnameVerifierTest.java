package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

/** Host checks of the gateway and RDP TLS certificates when the certificate has no alternative names. */
public class HostnameVerifierTest {
    // subject "CN=*.gateway.test, O=Test Org", no subjectAltName extension
    private static final String PEM = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBcjCCARegAwIBAgIIfyk+1bcSKaYwCgYIKoZIzj0EAwIwLDERMA8GA1UEChMI\n"
            + "VGVzdCBPcmcxFzAVBgNVBAMMDiouZ2F0ZXdheS50ZXN0MCAXDTI2MTIxNjExMDQw\n"
            + "MloYDzIxMjYxMTIyMTEwNDAyWjAsMREwDwYDVQQKEwhUZXN0IE9yZzEXMBUGA1UE\n"
            + "AwwOKi5nYXRld2F5LnRlc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATFG1b0\n"
            + "WvgsuVE8WT5/WcAjeTGMfQ1ELvoHeBSARbYtIUq95mdmQ62E2wCAwwR9uUic8VW6\n"
            + "0r0ncovU+VYLoiSloyEwHzAdBgNVHQ4EFgQUt2YSo4JqlLNvibni9Grahv+8V3ww\n"
            + "CgYIKoZIzj0EAwIDSQAwRgIhAJ8R8IWsuoI6KoT3Shyq/kOx8clwxkhsyLZ2i7R3\n"
            + "9+WeAiEAiAt4bLeL1DPYoydl+LRViF8zUMVMHjEpkLAZ2pYKoFU=\n"
            + "-----END CERTIFICATE-----\n";

    // subject "CN=rdg.gateway.test, O=Test Org", no subjectAltName extension
    private static final String PLAIN_PEM = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBtDCCAVmgAwIBAgIUI7rIui/xH5JA22/qjl7hBLdqNGwwCgYIKoZIzj0EAwIw\n"
            + "LjERMA8GA1UECgwIVGVzdCBPcmcxGTAXBgNVBAMMEHJkZy5nYXRld2F5LnRlc3Qw\n"
            + "IBcNMjYxMjE3MTA1ODI5WhgPMjEyNjExMjMxMDU4MjlaMC4xETAPBgNVBAoMCFRl\n"
            + "c3QgT3JnMRkwFwYDVQQDDBByZGcuZ2F0ZXdheS50ZXN0MFkwEwYHKoZIzj0CAQYI\n"
            + "KoZIzj0DAQcDQgAEevuUEOGTztyyma+wJGyKauruDp4GcM2RN2Mg05OI+d1vb6Kq\n"
            + "sQjXI6cxLoU059Xqm/NGx8d/7XMly31E1X1tnqNTMFEwHQYDVR0OBBYEFA89G53X\n"
            + "/VtrkrCJ5xyuHenE57GEMB8GA1UdIwQYMBaAFA89G53X/VtrkrCJ5xyuHenE57GE\n"
            + "MA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSQAwRgIhALnxNR5MMu8yeINl\n"
            + "HHkynFrTJIbKgwhXs7y4Rug64468AiEAgRnLXb0KHif5sSSj4naOz6H8HF7050R4\n"
            + "a1u4Ge9no+c=\n"
            + "-----END CERTIFICATE-----\n";

    private static X509Certificate certificate(String pem) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void commonNameWildcardCoversOneLabel() throws Exception {
        X509Certificate cert = certificate(PEM);
        assertTrue(HostnameVerifier.verify(cert, "rdg.gateway.test"));
        assertTrue(HostnameVerifier.verify(cert, "RDG.Gateway.Test"));
        assertFalse(HostnameVerifier.verify(cert, "gateway.test"));
        assertFalse(HostnameVerifier.verify(cert, "a.rdg.gateway.test"));
        assertFalse(HostnameVerifier.verify(cert, "rdg.other.test"));
    }

    @Test
    public void commonNameCoversNoHostWithFurtherLabels() throws Exception {
        X509Certificate cert = certificate(PLAIN_PEM);
        assertTrue(HostnameVerifier.verify(cert, "rdg.gateway.test"));
        assertFalse(HostnameVerifier.verify(cert, "rdg.gateway.test.example"));
    }
}
