/*
 * Reads the server certificate and turns it into an RSA public key kept in mRSAPublicKey. The top
 * bit of the version word is masked off; version 1 is parsed as the proprietary format and version
 * 2 as an X.509 chain, and both give a modulus and exponent that KeyFactory turns into the key. It
 * returns the offset where the certificate data ends, and the field is set only if every step
 * succeeds.
 */
package com.fenreto.rdplib.security;

import com.fenreto.rdplib.ProprietaryServerCertificate;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

public class ServerCertificate {
    public static final int CERT_CHAIN_VERSION_1 = 0x00000001;
    public static final int CERT_CHAIN_VERSION_2 = 0x00000002;
    public RSAPublicKey mRSAPublicKey = null;

    public int Extract(ReceivingBuffer buffer, int offset, int length) throws RdplibException, GeneralSecurityException, CertificateException,
            IOException {
        int old_offset = offset;
        int new_offset = old_offset;
        int dwVersion = buffer.get32LsbFirst(new_offset);
        new_offset += 4;
        BigInteger modulus;
        BigInteger exponent;
        // The mask drops the high bit, so 0x80000002 takes the X.509 branch just as 2 does.
        switch (dwVersion & 0x7FFFFFFF) {
        case CERT_CHAIN_VERSION_1: {
            ProprietaryServerCertificate proprietaryServerCertificate = new ProprietaryServerCertificate();
            new_offset = proprietaryServerCertificate.Extract(buffer, new_offset, length - (new_offset - old_offset));
            modulus = proprietaryServerCertificate._rsaPublicKey.mModulus;
            exponent = proprietaryServerCertificate._rsaPublicKey.mExponent;
            break;
        }
        case CERT_CHAIN_VERSION_2: {
            X509CertificateChain x509CertificateChain = new X509CertificateChain();
            new_offset = x509CertificateChain.Extract(buffer, new_offset, length - (new_offset - old_offset));
            // At least two certificates are required, and the key is taken from the last one in
            // the chain.
            if (x509CertificateChain.mX509Certificates == null || x509CertificateChain.mX509Certificates.length < 2) {
                throw new RdplibException("Invalid X.509 certificate received");
            }
            X509Certificate certificate = x509CertificateChain.mX509Certificates[x509CertificateChain.mX509Certificates.length - 1];
            PublicKey publicKey = certificate.getPublicKey();
            // The encoded key is a SubjectPublicKeyInfo sequence of an algorithm identifier and a
            // bit string. The bit string holds a second sequence: the modulus, then the public
            // exponent.
            ASN1Sequence sequence = (ASN1Sequence) new ASN1InputStream(publicKey.getEncoded()).readObject();
            if (sequence.size() != 2) {
                throw new RdplibException("Incorrect format of RSA public key sequence in X.509 certificate");
            }
            ASN1BitString keyString = (ASN1BitString) sequence.getObjectAt(1);
            ASN1Sequence publicKeySequence = (ASN1Sequence) new ASN1InputStream(keyString.getBytes()).readObject();
            if (publicKeySequence.size() != 2) {
                throw new RdplibException("Incorrect format of RSA public key sequence in X.509 certificate");
            }
            modulus = ((ASN1Integer) publicKeySequence.getObjectAt(0)).getValue();
            exponent = ((ASN1Integer) publicKeySequence.getObjectAt(1)).getValue();
            break;
        }
        default:
            // Any other version aborts the parse, and the message shows the full value with the
            // high bit included.
            throw new RdplibException("Unrecognized certificate format:" + dwVersion);
        }
        RSAPublicKeySpec pubKeySpec2 = new RSAPublicKeySpec(modulus, exponent);
        KeyFactory keyFactory2 = KeyFactory.getInstance("RSA");
        mRSAPublicKey = (RSAPublicKey) keyFactory2.generatePublic(pubKeySpec2);
        return new_offset;
    }
}
