package com.quatetix.engine.util;

import com.owca.asn1.DERObjectIdentifier;

/**
 * Object identifiers of the GM/T algorithms.
 */
public class DERObjectIdentifierBasis {
    public static final DERObjectIdentifier SM2 = new DERObjectIdentifier("1.2.156.10197.1.301");
    public static final DERObjectIdentifier SM4 = new DERObjectIdentifier("1.2.156.10197.1.104");
    public static final DERObjectIdentifier SM3 = new DERObjectIdentifier("1.2.156.10197.1.401");
    public static final DERObjectIdentifier SM3_WITH_SM2 = new DERObjectIdentifier("1.2.156.10197.1.501");
}
