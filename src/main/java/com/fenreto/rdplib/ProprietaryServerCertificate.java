package com.fenreto.rdplib;

import com.fenreto.rdplib.security.RsaPublicKey;

public class ProprietaryServerCertificate {
    public final static int BB_RSA_KEY_BLOB =	0x0006;
    public final static int BB_RSA_SIGNATURE_BLOB =	0x0008;
    
    public final static int SIGNATURE_ALG_RSA =	0x00000001;
    public final static int KEY_EXCHANGE_ALG_RSA =	0x00000001;

    public RsaPublicKey _rsaPublicKey = null;
    public int Extract(ReceivingBuffer buffer, int offset, int length) throws RdplibException
    {
        int new_offset = offset;
        
        //dwSigAlgId (4 bytes): A signature algorithm identifier. This field MUST be set to SIGNATURE_ALG_RSA (0x00000001).
        //dwKeyAlgId (4 bytes): A key exchange algorithm identifier. This field MUST be set to KEY_EXCHANGE_ALG_RSA (0x00000001).

        // There are 2 entries after the signature algorithms field: PublicKeyBlob and SignatureBlob.
        int dwSigAlgId = buffer.get32LsbFirst(new_offset);
        new_offset += 4;

        if (SIGNATURE_ALG_RSA != dwSigAlgId) {
                throw new RdplibException("The only supported signature algoritm for Server Proprietary Certificate is RSA, server sent: " + dwSigAlgId);
        }

        int dwKeyAlgId = buffer.get32LsbFirst(new_offset);
        new_offset += 4;

        if (KEY_EXCHANGE_ALG_RSA != dwKeyAlgId) {
                throw new RdplibException("The only supported key algoritm for Server Proprietary Certificate is RSA, server sent: " + dwKeyAlgId);
        }

        /*wPublicKeyBlobType(2 bytes): A 16-bit unsigned integer. This field MUST be
        set to BB_RSA_KEY_BLOB (0x0006).
        wPublicKeyBlobLen(2 bytes): A 16-bit unsigned integer. Specifies the
        length of the publicKeyBlob field. */

        int wPublicKeyBlobType = buffer.get16LsbFirst(new_offset);
        new_offset += 2;
        if (BB_RSA_KEY_BLOB != wPublicKeyBlobType) {
                throw new RdplibException("Incorrect blob type for public key blon: " + wPublicKeyBlobType);
        }
        _rsaPublicKey = new RsaPublicKey();
        new_offset = _rsaPublicKey.Extract(buffer, new_offset, length - (new_offset - offset));

        int wSignatureBlobType = buffer.get16LsbFirst(new_offset);
        new_offset += 2;
        if (BB_RSA_SIGNATURE_BLOB != wSignatureBlobType) {
                throw new RdplibException("Incorrect blob type for signature blob: " + wSignatureBlobType);
        }

        // The signature itself is skipped
        int wSignatureBlobLen = buffer.get16LsbFirst(new_offset);
        new_offset += 2;

        new_offset += wSignatureBlobLen;

        return new_offset;
    }
}
