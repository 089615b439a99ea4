/*
 * SM2 signing and verifying over the shared SM2 instance. sign derives the public key from d to
 * build Z, then hands the digest to signDigest. verifySign recomputes the same digest from the
 * given public key, so signer and verifier must use the same user id. preWithPublicKey computes
 * that digest for any user id.
 */
package com.quatetix.engine.sm;

import com.owca.math.ec.ECPoint;
import com.quatetix.engine.util.Util;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * SM2 signatures (GB/T 32918.2) with the default user id. Signatures are the raw 64 bytes r || s;
 * public keys are 04 || x || y (64-byte x || y is accepted too).
 */
public class SM2Utils {
    /**
     * 16 bytes, so ENTL in Z is 128.
     */
    private static final byte[] USER_ID = "1234567812345678".getBytes();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Signs SM3(Z || data) with the private scalar d. */
    public static byte[] sign(byte[] d, byte[] data) {
        SM2 sm2 = SM2.Instance();
        BigInteger key = new BigInteger(1, d);
        // The public key P = d·G, needed here only to compute Z.
        ECPoint pub = sm2.ecc_point_g.multiply(key);
        return signDigest(d, sm3(sm2.sm2GetZ(USER_ID, pub), data));
    }

    /** Signs an already computed digest e = SM3(Z || M). */
    public static byte[] signDigest(byte[] d, byte[] digest) {
        SM2 sm2 = SM2.Instance();
        BigInteger n = sm2.ecc_n;
        BigInteger key = new BigInteger(1, d);
        BigInteger e = new BigInteger(1, digest);
        BigInteger r, s;
        do {
            BigInteger k;
            do {
                // Draws 256-bit candidates and rejects 0 and any value ≥ n, so k is uniform in [1,
                // n−1].
                k = new BigInteger(n.bitLength(), RANDOM);
            } while (k.signum() == 0 || k.compareTo(n) >= 0);
            BigInteger x1 = sm2.ecc_point_g.multiply(k).getX().toBigInteger();
            r = e.add(x1).mod(n);
            // r = (e + x1) mod n. If r = 0 or r + k = n, a new k is drawn.
            if (r.signum() == 0 || r.add(k).equals(n)) {
                continue;
            }
            // s = (1 + d)^−1 · (k − r·d) mod n; s = 0 also restarts with a new k.
            s = key.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(key))).mod(n);
            if (s.signum() != 0) {
                break;
            }
        } while (true);
        byte[] out = new byte[64];
        // r fills bytes 0–31 and s fills bytes 32–63, each written as exactly 32 bytes.
        System.arraycopy(Util.byteConvert32Bytes(r), 0, out, 0, 32);
        System.arraycopy(Util.byteConvert32Bytes(s), 0, out, 32, 32);
        return out;
    }

    public static boolean verifySign(byte[] publicKey, byte[] data, byte[] resultValue) {
        SM2 sm2 = SM2.Instance();
        ECPoint pub = decode(publicKey);
        byte[] digest = sm3(sm2.sm2GetZ(USER_ID, pub), data);
        byte[] rb = new byte[32], sb = new byte[32];
        System.arraycopy(resultValue, 0, rb, 0, 32);
        System.arraycopy(resultValue, 32, sb, 0, 32);
        BigInteger n = sm2.ecc_n, r = new BigInteger(1, rb), s = new BigInteger(1, sb);
        // r and s must lie in [1, n−1]; anything else fails before any curve arithmetic.
        if (r.signum() == 0 || r.compareTo(n) >= 0 || s.signum() == 0 || s.compareTo(n) >= 0) {
            return false;
        }
        BigInteger t = r.add(s).mod(n);
        if (t.signum() == 0) {
            return false;
        }
        // x1 is the x-coordinate of s·G + t·P, where t = (r + s) mod n. The signature holds when
        // (e + x1) mod n equals r.
        BigInteger x1 = sm2.ecc_point_g.multiply(s).add(pub.multiply(t)).getX().toBigInteger();
        return new BigInteger(1, digest).add(x1).mod(n).equals(r);
    }

    /** SM3(Z || data), Z from the given user id and public key. */
    public static byte[] preWithPublicKey(byte[] userId, byte[] publicKey, byte[] data) {
        return sm3(SM2.Instance().sm2GetZ(userId, decode(publicKey)), data);
    }

    private static ECPoint decode(byte[] publicKey) {
        // A bare 64-byte x || y gets the 0x04 uncompressed marker in front, giving the 65 bytes
        // that decodePoint expects.
        if (publicKey.length == 64) {
            byte[] p = new byte[65];
            p[0] = 4;
            System.arraycopy(publicKey, 0, p, 1, 64);
            publicKey = p;
        }
        return SM2.Instance().ecc_curve.decodePoint(publicKey);
    }

    private static byte[] sm3(byte[] z, byte[] data) {
        SM3Digest sm3 = new SM3Digest();
        sm3.update(z, 0, z.length);
        sm3.update(data, 0, data.length);
        byte[] out = new byte[32];
        sm3.doFinal(out, 0);
        return out;
    }
}
