/*
 * A lazily built singleton that holds the SM2 curve objects made from the hex table, a key pair
 * generator bound to that curve, and the user hash Z that SM2Utils uses for signing and verifying.
 * All fields are set during construction and only read afterwards.
 */
package com.quatetix.engine.sm;

import com.owca.crypto.generators.ECKeyPairGenerator;
import com.owca.crypto.params.ECDomainParameters;
import com.owca.crypto.params.ECKeyGenerationParameters;
import com.owca.math.ec.ECCurve;
import com.owca.math.ec.ECPoint;
import com.quatetix.engine.util.Util;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * The SM2 curve (GB/T 32918.5, sm2p256v1): its parameters, a key pair generator and the user hash Z.
 */
public class SM2 {
    /**
     * Hex strings in the order p, a, b, n, xG, yG, as the fields below read them.
     */
    public static final String[] ecc_param = {
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF",
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC",
            "28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93",
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123",
            "32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7",
            "BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0"};

    public final BigInteger ecc_p = new BigInteger(ecc_param[0], 16);
    public final BigInteger ecc_a = new BigInteger(ecc_param[1], 16);
    public final BigInteger ecc_b = new BigInteger(ecc_param[2], 16);
    public final BigInteger ecc_n = new BigInteger(ecc_param[3], 16);
    /**
     * The curve y^2 = x^3 + ax + b over the prime field of p.
     */
    public final ECCurve ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b);
    public final ECPoint ecc_point_g = ecc_curve.createPoint(
            new BigInteger(ecc_param[4], 16), new BigInteger(ecc_param[5], 16), false);
    /**
     * Initialised in the constructor with the curve, the base point G, the order n and a
     * SecureRandom, so generateKeyPair can be called straight away.
     */
    public final ECKeyPairGenerator ecc_key_pair_generator = new ECKeyPairGenerator();

    private static SM2 instance;

    /**
     * synchronized so that concurrent first calls still build only one instance.
     */
    public static synchronized SM2 Instance() {
        if (instance == null) {
            instance = new SM2();
        }
        return instance;
    }

    private SM2() {
        ecc_key_pair_generator.init(new ECKeyGenerationParameters(
                new ECDomainParameters(ecc_curve, ecc_point_g, ecc_n), new SecureRandom()));
    }

    /** Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA). */
    public byte[] sm2GetZ(byte[] userId, ECPoint userKey) {
        SM3Digest sm3 = new SM3Digest();
        // ENTL is the id's length in bits, written as two big-endian bytes: the 16-byte id in
        // SM2Utils gives 128, written as 0x00 0x80. Only the low 16 bits are kept.
        int len = userId.length * 8;
        sm3.update((byte) (len >> 8 & 0xFF));
        sm3.update((byte) (len & 0xFF));
        sm3.update(userId, 0, userId.length);
        for (BigInteger v : new BigInteger[]{ecc_a, ecc_b, ecc_point_g.getX().toBigInteger(),
                ecc_point_g.getY().toBigInteger(), userKey.getX().toBigInteger(), userKey.getY().toBigInteger()}) {
            // Each value is written as exactly 32 bytes, the curve's field size.
            byte[] b = Util.byteConvert32Bytes(v);
            sm3.update(b, 0, b.length);
        }
        byte[] z = new byte[32];
        sm3.doFinal(z, 0);
        return z;
    }
}
