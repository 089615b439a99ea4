package com.quatetix.engine.util;

import com.owca.asn1.DERObjectIdentifier;

/**
 * Digest names and their object identifiers.
 */
public class DigestUtil {
    private static final String[][] DIGESTS = {
            {"SM3", "SM3", DERObjectIdentifierBasis.SM3.getId()},
            {"SHA-1", "SHA1", "1.3.14.3.2.26"},
            {"SHA-256", "SHA256", "2.16.840.1.101.3.4.2.1"},
            {"SHA-384", "SHA384", "2.16.840.1.101.3.4.2.2"},
            {"SHA-512", "SHA512", "2.16.840.1.101.3.4.2.3"},
            {"MD5", "MD5", "1.2.840.113549.2.5"}};

    /** The JCA name ("SHA-256") of a digest written in any usual form ("sha256", "SHA-256"). */
    public static String getStandardDigestName(String name) {
        return find(name, 1)[0];
    }

    public static DERObjectIdentifier getAlgorithmOID(String name) {
        return new DERObjectIdentifier(find(name, 1)[2]);
    }

    /** The short name ("SHA256", "SM3") used in signature names. */
    public static String getAlgorithmName(DERObjectIdentifier oid) {
        return find(oid.getId(), 2)[1];
    }

    private static String[] find(String key, int column) {
        String k = column == 2 ? key : key.toUpperCase().replace("-", "");
        for (String[] d : DIGESTS) {
            if (d[column].equals(k)) {
                return d;
            }
        }
        throw new IllegalArgumentException("unsupported digest: " + key);
    }
}
