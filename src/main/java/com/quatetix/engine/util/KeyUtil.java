package com.quatetix.engine.util;

import com.owca.asn1.DERObjectIdentifier;

/**
 * Public key algorithm names and their object identifiers.
 */
public class KeyUtil {
    private static final String RSA = "1.2.840.113549.1.1.1";

    public static DERObjectIdentifier getAlgorithmOID(String keyAlg) {
        if ("SM2".equalsIgnoreCase(keyAlg)) {
            return DERObjectIdentifierBasis.SM2;
        }
        if ("RSA".equalsIgnoreCase(keyAlg)) {
            return new DERObjectIdentifier(RSA);
        }
        throw new IllegalArgumentException("unsupported key algorithm: " + keyAlg);
    }

    public static String getAlgorithmName(DERObjectIdentifier oid) {
        if (DERObjectIdentifierBasis.SM2.equals(oid)) {
            return "SM2";
        }
        return RSA.equals(oid.getId()) ? "RSA" : oid.getId();
    }
}
