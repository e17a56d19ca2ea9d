/*
 * Reads a count of certificates followed by that many length-prefixed encoded certificates, all
 * sizes 32-bit little-endian, into mX509Certificates.
 */
package com.fenreto.rdplib.security;

import com.fenreto.rdplib.ReceivingBuffer;

import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

public class X509CertificateChain {
    /**
     * Stays null until Extract runs; ServerCertificate reads it directly.
     */
    X509Certificate[] mX509Certificates = null;

    public int Extract(ReceivingBuffer buffer, int offset, int length) throws CertificateException {
        int old_offset = offset;
        int new_offset = old_offset;
        int count = buffer.get32LsbFirst(new_offset);
        new_offset += 4;
        // Each certificate needs at least its 4-byte length field, so the count can't exceed the
        // remaining bytes divided by 4; 20 bytes left allow at most 5.
        if (count < 0 || count > (old_offset + length - new_offset) / 4) {
            throw new CertificateException("Invalid certificate count");
        }
        mX509Certificates = new X509Certificate[count];
        for (int i = 0; i < count; ++i) {
            int certLength = buffer.get32LsbFirst(new_offset);
            new_offset += 4;
            // Each length is checked against the bytes still left in the region before the data is
            // copied.
            if (certLength < 0 || certLength > old_offset + length - new_offset) {
                throw new CertificateException("Invalid certificate length");
            }
            byte[] certData = new byte[certLength];
            buffer.getByteArray(new_offset, certData, 0, certLength);
            new_offset += certLength;
            mX509Certificates[i] = X509Certificate.getInstance(certData);
        }
        // Returns the end of the whole region rather than the bytes read, so any trailing bytes
        // are skipped.
        return old_offset + length;
    }
}
