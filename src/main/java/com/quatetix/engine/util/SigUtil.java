package com.quatetix.engine.util;

import com.owca.asn1.DERObjectIdentifier;

/**
 * Signature algorithm names ("SM3WITHSM2", "SHA256WITHRSA") and their object identifiers.
 */
public class SigUtil {
    private static final String[][] SIGNATURES = {
            {"SM3WITHSM2", DERObjectIdentifierBasis.SM3_WITH_SM2.getId()},
            {"SHA1WITHRSA", "1.2.840.113549.1.1.5"},
            {"SHA256WITHRSA", "1.2.840.113549.1.1.11"},
            {"SHA384WITHRSA", "1.2.840.113549.1.1.12"},
            {"SHA512WITHRSA", "1.2.840.113549.1.1.13"},
            {"MD5WITHRSA", "1.2.840.113549.1.1.4"}};

    public static String getAlgorithmName(DERObjectIdentifier sigOid) {
        for (String[] s : SIGNATURES) {
            if (s[1].equals(sigOid.getId())) {
                return s[0];
            }
        }
        throw new IllegalArgumentException("unsupported signature algorithm: " + sigOid.getId());
    }

    public static String getDigAlgFromSigAlg(String sigAlg) {
        return DigestUtil.getStandardDigestName(sigAlg.substring(0, sigAlg.toUpperCase().indexOf("WITH")));
    }

    public static DERObjectIdentifier getCombineAlgorithmName(DERObjectIdentifier digestOid, DERObjectIdentifier keyOid) {
        String name = DigestUtil.getAlgorithmName(digestOid) + "WITH" + KeyUtil.getAlgorithmName(keyOid);
        for (String[] s : SIGNATURES) {
            if (s[0].equals(name)) {
                return new DERObjectIdentifier(s[1]);
            }
        }
        throw new IllegalArgumentException("unsupported signature algorithm: " + name);
    }
}
