/*
 * Represents an SM2 public key as affine coordinates x and y, with three byte forms and a reader
 * for each. DER SubjectPublicKeyInfo is written by getEncoded and read by the byte[] constructor.
 * The 65-byte 04|x|y form is written by getPublicKeyData and read by parseEncode. The 64-byte x|y
 * form is written by getPublicKeyValue or getEncoded(true) and read by parse. Each coordinate
 * takes 32 bytes through Util.byteConvert32Bytes and comes back through Util.byteConvertInteger,
 * and EngineSM2PublicKeyStructure converts between the coordinates and the DER key bit string.
 */
package com.quatetix.engine.x509;

import com.owca.asn1.ASN1InputStream;
import com.owca.asn1.DERObjectIdentifier;
import com.owca.asn1.x509.AlgorithmIdentifier;
import com.owca.asn1.x509.SubjectPublicKeyInfo;
import com.owca.asn1.x9.X9ObjectIdentifiers;
import com.quatetix.engine.util.Util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

public class EngineSM2PublicKey implements PublicKey {
    /**
     * Two 32-byte coordinates.
     */
    public static final int SM2_PUBLICS_KEY_SIZE = 64;
    /**
     * Written as the AlgorithmIdentifier parameter next to id_ecPublicKey, both here in getEncoded
     * and in EngineSM2PrivateKey.
     */
    public static final DERObjectIdentifier SM2 = new DERObjectIdentifier("1.2.156.10197.1.301");
    public static final DERObjectIdentifier ecPublicKey = new DERObjectIdentifier("1.2.156.10197.1.301");
    /**
     * Public and mutable, and the encoders read them fresh on every call, so changes show up in
     * later encodings.
     */
    public BigInteger x;
    public BigInteger y;

    public EngineSM2PublicKey(BigInteger x, BigInteger y) {
        this.x = x;
        this.y = y;
    }


    public EngineSM2PublicKey(EngineSM2PublicKeyStructure engineSM2PublicKeyStructure) {
        this.x = engineSM2PublicKeyStructure.getX();
        this.y = engineSM2PublicKeyStructure.getY();

    }

    public EngineSM2PublicKey(byte[] publicKey) throws IOException {
        // Reads a DER SubjectPublicKeyInfo and hands its key bit string to the structure for
        // decoding into x and y.
        SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(new ASN1InputStream(publicKey).readObject());
        EngineSM2PublicKeyStructure engineSM2PublicKeyStructure = new EngineSM2PublicKeyStructure(info.getPublicKeyData());
        this.x = engineSM2PublicKeyStructure.getX();
        this.y = engineSM2PublicKeyStructure.getY();
    }

    public EngineSM2PublicKey(ECPublicKeySpec ecPublicKeySpec) {
        this.x = ecPublicKeySpec.getW().getAffineX();
        this.y = ecPublicKeySpec.getW().getAffineY();
    }

    /**
     * Any failure while decoding the key data is rethrown as IllegalArgumentException without the
     * original cause.
     */
    public EngineSM2PublicKey(SubjectPublicKeyInfo info) {
        try {
            EngineSM2PublicKeyStructure engineSM2PublicKeyStructure = new EngineSM2PublicKeyStructure(info.getPublicKeyData());
            this.x = engineSM2PublicKeyStructure.getQ().getAffineX();
            this.y = engineSM2PublicKeyStructure.getQ().getAffineY();
        } catch (Exception e) {
            throw new IllegalArgumentException("invalid info structure in SM2 public key");
        }
    }

    public static EngineSM2PublicKey getInstance(EngineSM2PublicKeyStructure engineSM2PublicKeyStructure) throws IOException {
        return new EngineSM2PublicKey(engineSM2PublicKeyStructure);
    }

    /**
     * Works for any key whose getEncoded returns an SM2 SubjectPublicKeyInfo.
     */
    public static EngineSM2PublicKey getInstance(PublicKey key) throws IOException {
        return getInstance(key.getEncoded());
    }

    public static EngineSM2PublicKey getInstance(byte[] encoded) throws IOException {
        return new EngineSM2PublicKey(encoded);
    }

    /**
     * 解析 04|x|y 形式的65字节公钥，无ASN1 解析
     */

    public static EngineSM2PublicKey parseEncode(byte[] publicKey) {
        // The leading byte is skipped without being read; x comes from bytes 1-32 and y from bytes
        // 33-64.
        if (publicKey.length != 65) {
            throw new IllegalArgumentException("bytes lenth is not suit 65 bytes:" + publicKey.length);
        }
        byte[] x = new byte[32];
        byte[] y = new byte[32];
        System.arraycopy(publicKey, 1, x, 0, 32);
        System.arraycopy(publicKey, 33, y, 0, 32);
        return getInstance(Util.byteConvertInteger(x), Util.byteConvertInteger(y));
    }


    /**
     * 解析 x|y 形式的64字节公钥
     */
    public static EngineSM2PublicKey parse(byte[] publicKey) {
        // The input must be exactly 64 bytes: x comes from bytes 0-31 and y from bytes 32-63. Any
        // other length throws IllegalArgumentException.
        if (publicKey.length != SM2_PUBLICS_KEY_SIZE) {
            throw new IllegalArgumentException("bytes lenth is not suit " + SM2_PUBLICS_KEY_SIZE + " bytes:" + publicKey.length);
        }

        byte[] x = new byte[32];
        byte[] y = new byte[32];
        System.arraycopy(publicKey, 0, x, 0, 32);
        System.arraycopy(publicKey, 32, y, 0, 32);
        return getInstance(Util.byteConvertInteger(x), Util.byteConvertInteger(y));
    }

    public static EngineSM2PublicKey getInstance(BigInteger x, BigInteger y) {
        return new EngineSM2PublicKey(x, y);
    }

    /**
     * 04|x|y 形式的65字节公钥数据
     */
    public byte[] getPublicKeyData() {
        byte[] PublicKeyValue = new byte[65];
        PublicKeyValue[0] = 0x04;
        byte[] pubKeyX = Util.byteConvert32Bytes(x);
        byte[] pubKeyY = Util.byteConvert32Bytes(y);
        // The offsets right-align each coordinate so it ends at byte 32 or byte 64; with 32-byte
        // results, x fills bytes 1-32 and y fills bytes 33-64.
        System.arraycopy(pubKeyX, 0, PublicKeyValue, 33 - pubKeyX.length, pubKeyX.length);
        System.arraycopy(pubKeyY, 0, PublicKeyValue, 65 - pubKeyY.length, pubKeyY.length);
        return PublicKeyValue;
    }

    /**
     * x|y 形式的64字节公钥数据
     */
    public byte[] getPublicKeyValue() {
        byte[] PublicKeyValue = new byte[64];
        byte[] pubKeyX = Util.byteConvert32Bytes(x);
        byte[] pubKeyY = Util.byteConvert32Bytes(y);
        System.arraycopy(pubKeyX, 0, PublicKeyValue, 0, 32);
        System.arraycopy(pubKeyY, 0, PublicKeyValue, 32, 32);
        return PublicKeyValue;
    }

    public String toString() {
        // The number shown is the bit length of x.
        return "SM2 public key, " + x.bitLength() + "\n  x exponent: " + x + "\n  y exponent: " + y;
    }

    public byte[] getEncoded(boolean pure) {
        if (pure) {
            // Produces the same bytes as getPublicKeyValue, so parse can read them back.
            byte[] pureEncoded = new byte[64];
            System.arraycopy(Util.byteConvert32Bytes(x), 0, pureEncoded, 0, 32);
            System.arraycopy(Util.byteConvert32Bytes(y), 0, pureEncoded, 32, 32);
            return pureEncoded;
        } else {
            return getEncoded();
        }
    }

    @Override
    public byte[] getEncoded() {
        ECPoint ecPoint = new ECPoint(x, y);
        // The structure turns the point into the bit string placed in the SubjectPublicKeyInfo,
        // which the byte[] constructor reads back.
        EngineSM2PublicKeyStructure engineSM2PublicKeyStructure = new EngineSM2PublicKeyStructure(ecPoint);
        SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, SM2), engineSM2PublicKeyStructure.getPublicKey());
        return subjectPublicKeyInfo.getDEREncoded();
    }


    public BigInteger getX() {
        return x;
    }

    public void setX(byte[] x) {
        this.setX(Util.byteConvertInteger(x));
    }

    public void setX(BigInteger x) {
        this.x = x;
    }

    public BigInteger getY() {
        return y;
    }

    public void setY(byte[] y) {
        this.setY(Util.byteConvertInteger(y));
    }

    public void setY(BigInteger y) {
        this.y = y;
    }

    @Override
    public String getAlgorithm() {
        return "SM2";
    }

    @Override
    public String getFormat() {
        // Names the SubjectPublicKeyInfo form that getEncoded produces.
        return "X.509";
    }
}
