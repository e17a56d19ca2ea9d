/*
 * Builds ObjectIdentifier values, all under the arc 1.2.840.113549, while the interface
 * initializes. The four fields run in textual order: pkcs1Oids, emailAddressOid, pkcs9Oids, then
 * extraOidsLoaded, which makes the 1.9.1 through 1.9.8 identifiers get built in ascending sequence
 * across two builders and one field; moving a field declaration changes that construction order.
 * Because the fields are not compile-time constants, none of this runs until the interface is
 * first initialized, for example by reading one of its fields.
 */
package unnamed;

// The builders create identifiers only for their construction; just the last one is kept.
public interface OidRegistry {
    /**
     * Constructs 38 identifiers in the order written, which is not strictly numeric: 1.5.4 comes
     * before 1.5.3, 1.5.13 before 1.5.12 and 3.7 before 3.2. Only "1.2.840.113549.1.9.1" is
     * returned, so pkcs1Oids holds that value and not any of the 1.1 arcs built first.
     */
    static ObjectIdentifier buildPkcs1Oids() {
        ObjectIdentifier rsaEncryption = new ObjectIdentifier("1.2.840.113549.1.1.1");
        ObjectIdentifier md5WithRsa = new ObjectIdentifier("1.2.840.113549.1.1.3");
        ObjectIdentifier sha1WithRsa = new ObjectIdentifier("1.2.840.113549.1.1.4");
        ObjectIdentifier _pkcs1_5 = new ObjectIdentifier("1.2.840.113549.1.1.5");
        ObjectIdentifier _pkcs1_6 = new ObjectIdentifier("1.2.840.113549.1.1.6");
        ObjectIdentifier _pkcs1_7 = new ObjectIdentifier("1.2.840.113549.1.1.7");
        ObjectIdentifier _pkcs1_8 = new ObjectIdentifier("1.2.840.113549.1.1.8");
        ObjectIdentifier _pkcs1_9 = new ObjectIdentifier("1.2.840.113549.1.1.9");
        ObjectIdentifier _pkcs1_10 = new ObjectIdentifier("1.2.840.113549.1.1.10");
        ObjectIdentifier sha256WithRsaEncryption = new ObjectIdentifier("1.2.840.113549.1.1.11");
        ObjectIdentifier sha384WithRsaEncryption = new ObjectIdentifier("1.2.840.113549.1.1.12");
        ObjectIdentifier sha512WithRsaEncryption = new ObjectIdentifier("1.2.840.113549.1.1.13");
        ObjectIdentifier sha224WithRsaEncryption = new ObjectIdentifier("1.2.840.113549.1.1.14");
        // The only identifier here under the 1.3 branch; all those before it extend 1.1.
        ObjectIdentifier _dhKeyAgreement = new ObjectIdentifier("1.2.840.113549.1.3.1");
        // The 1.5 group is built with suffixes 1, 4, 3, 6, 10, 11, 13 and 12, in that order.
        ObjectIdentifier pbeWithMd2AndDes_cbc = new ObjectIdentifier("1.2.840.113549.1.5.1");
        ObjectIdentifier pbeWithMd2AndRc2_cbc = new ObjectIdentifier("1.2.840.113549.1.5.4");
        ObjectIdentifier pbeWithMd5AndDes_cbc = new ObjectIdentifier("1.2.840.113549.1.5.3");
        ObjectIdentifier pbeWithMd5AndRc2_cbc = new ObjectIdentifier("1.2.840.113549.1.5.6");
        ObjectIdentifier pbeWithShalAndDes_cbc = new ObjectIdentifier("1.2.840.113549.1.5.10");
        ObjectIdentifier pbeWithShalAndRc2_cbc = new ObjectIdentifier("1.2.840.113549.1.5.11");
        ObjectIdentifier pbeWithShaAnd40BitRc2_cbc = new ObjectIdentifier("1.2.840.113549.1.5.13");
        ObjectIdentifier pbeWithShaAnd128BitRc2_cbc = new ObjectIdentifier("1.2.840.113549.1.5.12");
        // Two identifiers under 1.2.840.113549.3, built as .7 then .2, followed by seven under .2
        // with suffixes 4, 5 and 7 through 11.
        ObjectIdentifier _des_ede3 = new ObjectIdentifier("1.2.840.113549.3.7");
        ObjectIdentifier _rc2 = new ObjectIdentifier("1.2.840.113549.3.2");
        ObjectIdentifier _pkcs5 = new ObjectIdentifier("1.2.840.113549.2.4");
        ObjectIdentifier _pkcs6 = new ObjectIdentifier("1.2.840.113549.2.5");
        ObjectIdentifier _pkcs7 = new ObjectIdentifier("1.2.840.113549.2.7");
        ObjectIdentifier _pkcs8 = new ObjectIdentifier("1.2.840.113549.2.8");
        ObjectIdentifier _pkcs9 = new ObjectIdentifier("1.2.840.113549.2.9");
        ObjectIdentifier _pkcs10 = new ObjectIdentifier("1.2.840.113549.2.10");
        ObjectIdentifier _pkcs11 = new ObjectIdentifier("1.2.840.113549.2.11");
        // Six consecutive identifiers, 1.7.1 through 1.7.6, precede 1.9.1, the one returned.
        ObjectIdentifier pkcs7Data = new ObjectIdentifier("1.2.840.113549.1.7.1");
        ObjectIdentifier pkcs7SignedData = new ObjectIdentifier("1.2.840.113549.1.7.2");
        ObjectIdentifier pkcs7EnvelopedData = new ObjectIdentifier("1.2.840.113549.1.7.3");
        ObjectIdentifier pkcs7SignedEnvelopedData = new ObjectIdentifier("1.2.840.113549.1.7.4");
        ObjectIdentifier pkcs7DigestData = new ObjectIdentifier("1.2.840.113549.1.7.5");
        ObjectIdentifier pkcs7EncryptyedData = new ObjectIdentifier("1.2.840.113549.1.7.6");
        ObjectIdentifier emailAddress = new ObjectIdentifier("1.2.840.113549.1.9.1");
        return emailAddress;
    }

    /**
     * Holds 1.2.840.113549.1.9.1, the last identifier buildPkcs1Oids builds.
     */
    ObjectIdentifier pkcs1Oids = buildPkcs1Oids();
    /**
     * Initialized between the two builder calls, so 1.9.2 is built after 1.9.1 and before 1.9.3.
     */
    ObjectIdentifier emailAddressOid = new ObjectIdentifier("1.2.840.113549.1.9.2");
    /**
     * Holds 1.2.840.113549.1.9.8, the sixth and last identifier of buildPkcs9Oids.
     */
    ObjectIdentifier pkcs9Oids = buildPkcs9Oids();

    /**
     * Builds 1.9.3 through 1.9.8 in ascending order, one per suffix, and returns the 1.9.8 one.
     */
    static ObjectIdentifier buildPkcs9Oids() {
        ObjectIdentifier contentType = new ObjectIdentifier("1.2.840.113549.1.9.3");
        ObjectIdentifier messageDigest = new ObjectIdentifier("1.2.840.113549.1.9.4");
        ObjectIdentifier signingTime = new ObjectIdentifier("1.2.840.113549.1.9.5");
        ObjectIdentifier counterSignature = new ObjectIdentifier("1.2.840.113549.1.9.6");
        ObjectIdentifier challengePassword = new ObjectIdentifier("1.2.840.113549.1.9.7");
        ObjectIdentifier unstructuedName = new ObjectIdentifier("1.2.840.113549.1.9.8");
        return unstructuedName;
    }

    /**
     * The value carries no information beyond the builder having run to its end.
     */
    boolean extraOidsLoaded = buildExtraOids();

    /**
     * Constructs 40 identifiers in eight groups; an unchecked exception from any of these
     * constructors makes interface initialization fail.
     */
    static boolean buildExtraOids() {
        // Continues the 1.9 sequence with 9, 13, 14, 15, 20 and 21, then the deeper 22.1 and
        // 16.3.9 arcs.
        ObjectIdentifier extensionRequest = new ObjectIdentifier("1.2.840.113549.1.9.9");
        ObjectIdentifier unstructuredAddress = new ObjectIdentifier("1.2.840.113549.1.9.13");
        ObjectIdentifier extendedCertificateAttributes = new ObjectIdentifier("1.2.840.113549.1.9.14");
        ObjectIdentifier smimeCapabilities = new ObjectIdentifier("1.2.840.113549.1.9.15");
        ObjectIdentifier friendlyName = new ObjectIdentifier("1.2.840.113549.1.9.20");
        ObjectIdentifier localKeyId = new ObjectIdentifier("1.2.840.113549.1.9.21");
        ObjectIdentifier _x509Certificate = new ObjectIdentifier("1.2.840.113549.1.9.22.1");
        ObjectIdentifier sigingCertificate = new ObjectIdentifier("1.2.840.113549.1.9.16.3.9");

        // Children .1 to .3 of the 1.9.15 identifier built a few lines above.
        ObjectIdentifier PreferBinaryInside = new ObjectIdentifier("1.2.840.113549.1.9.15.1");
        ObjectIdentifier _smimeCapabilities = new ObjectIdentifier("1.2.840.113549.1.9.15.2");
        ObjectIdentifier smimeAlgorithms = new ObjectIdentifier("1.2.840.113549.1.9.15.3");

        // Nine identifiers under 1.9.16: one 2.1, two under 1 (suffixes 4 and 9), and six
        // consecutive ones, 6.1 through 6.6.
        ObjectIdentifier id_signature_receipt = new ObjectIdentifier("1.2.840.113549.1.9.16.2.1");
        ObjectIdentifier id_ct_1_4 = new ObjectIdentifier("1.2.840.113549.1.9.16.1.4");
        ObjectIdentifier id_signature_type = new ObjectIdentifier("1.2.840.113549.1.9.16.1.9");
        ObjectIdentifier id_cti_proof_of_nrr = new ObjectIdentifier("1.2.840.113549.1.9.16.6.1");
        ObjectIdentifier id_cti_proof_of_see = new ObjectIdentifier("1.2.840.113549.1.9.16.6.2");
        ObjectIdentifier id_cti_proof_of_origin = new ObjectIdentifier("1.2.840.113549.1.9.16.6.3");
        ObjectIdentifier id_cti_proof_of_receipt = new ObjectIdentifier("1.2.840.113549.1.9.16.6.4");
        ObjectIdentifier id_cti_proof_of_delivery = new ObjectIdentifier("1.2.840.113549.1.9.16.6.5");
        ObjectIdentifier id_cti_proof_of_sender = new ObjectIdentifier("1.2.840.113549.1.9.16.6.6");

        ObjectIdentifier id_encrypted_content = new ObjectIdentifier("1.2.840.113549.1.9.16.2.11");
        ObjectIdentifier id_smime_2_12 = new ObjectIdentifier("1.2.840.113549.1.9.16.2.12");
        ObjectIdentifier id_smime_ess = new ObjectIdentifier("1.2.840.113549.1.9.16.2.7");

        ObjectIdentifier id_smime_request_ess_reports = new ObjectIdentifier("1.2.840.113549.1.9.16.2.14");
        ObjectIdentifier id_smime_req_mail_list_rep = new ObjectIdentifier("1.2.840.113549.1.9.16.2.15");
        ObjectIdentifier id_smime_content_return = new ObjectIdentifier("1.2.840.113549.1.9.16.2.16");
        ObjectIdentifier id_smime_cek_distribution = new ObjectIdentifier("1.2.840.113549.1.9.16.2.17");

        ObjectIdentifier id_smime_group = new ObjectIdentifier("1.2.840.113549.1.9.16.2.19");

        ObjectIdentifier KEY_BAG = new ObjectIdentifier("1.2.840.113549.1.12.10.1.1");
        ObjectIdentifier PKCS8_SHROUDED_KEY_BAG = new ObjectIdentifier("1.2.840.113549.1.12.10.1.2");
        ObjectIdentifier CERT_BAG = new ObjectIdentifier("1.2.840.113549.1.12.10.1.3");
        ObjectIdentifier CRL_BAG = new ObjectIdentifier("1.2.840.113549.1.12.10.1.4");
        ObjectIdentifier SECRET_BAG = new ObjectIdentifier("1.2.840.113549.1.12.10.1.5");
        ObjectIdentifier SAFE_CONTENTS_BAG = new ObjectIdentifier("1.2.840.113549.1.12.10.1.6");

        // The same .1 to .6 pattern under 1.12.1; the last of these is the final identifier built.
        ObjectIdentifier pkcs12_1_1 = new ObjectIdentifier("1.2.840.113549.1.12.1.1");
        ObjectIdentifier pkcs12_1_2 = new ObjectIdentifier("1.2.840.113549.1.12.1.2");
        ObjectIdentifier pkcs12_1_3 = new ObjectIdentifier("1.2.840.113549.1.12.1.3");
        ObjectIdentifier pkcs12_1_4 = new ObjectIdentifier("1.2.840.113549.1.12.1.4");
        ObjectIdentifier pkcs12_1_5 = new ObjectIdentifier("1.2.840.113549.1.12.1.5");
        ObjectIdentifier pkcs12_1_6 = new ObjectIdentifier("1.2.840.113549.1.12.1.6");

        // The constant return makes extraOidsLoaded true whenever initialization completes.
        return true;
    }
}
