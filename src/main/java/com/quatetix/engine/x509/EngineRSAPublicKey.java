/*
 * Wraps a JCA RSA public key and moves it between three forms: X.509 DER bytes (getInstance,
 * getEncoded), the wrapped key's modulus and exponent, and a fixed 516-byte block
 * (getPublicKeyData, parse). The block holds a 4-byte length field, then the modulus and then the
 * exponent, each right-aligned in a 256-byte slot by byteConvertRSABytes. Every key getter
 * delegates to the wrapped key, so that key must be set before any getter is called.
 */
package com.quatetix.engine.x509;

import com.quatetix.engine.util.Util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class EngineRSAPublicKey implements RSAPublicKey {


    /**
     * Width in bytes of each modulus and exponent slot in the 516-byte block, so 4 + 256 + 256 =
     * 516.
     */
    public static final int RSA_PUBLIC_KEY_SIZE = 256;

    /**
     * The no-argument constructor leaves this null and parse fills it in; until it is set, every
     * getter throws NullPointerException.
     */
    public RSAPublicKey rsaPublicKey;

    public EngineRSAPublicKey() {
    }

    public EngineRSAPublicKey(RSAPublicKey rsaPublicKey) {
        this.rsaPublicKey = rsaPublicKey;
    }

    /**
     * Decodes DER SubjectPublicKeyInfo bytes with the platform RSA KeyFactory; a bad encoding
     * surfaces as InvalidKeySpecException.
     */
    public static EngineRSAPublicKey getInstance(byte[] encoded) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory;
        keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey;
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(encoded);
        publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
        return new EngineRSAPublicKey((RSAPublicKey) publicKey);
    }

    public byte[] getPublicKeyData() {
        // Bytes 0-3 hold the length field, 4-259 the modulus and 260-515 the exponent. The length
        // is the modulus bit length rounded up to a multiple of 1024: 2048 gives
        // (2048+1023)/1024*1024 = 2048, and a 1000-bit modulus gives 1024.
        byte[] RSAPublicKeyData = new byte[516];
        // 模长按 1024 位向上取整
        byte[] lenStr = Util.intToBytes((rsaPublicKey.getModulus().bitLength() + 1023) / 1024 * 1024);
        byte[] ras_m = byteConvertRSABytes(rsaPublicKey.getModulus());
        byte[] ras_e = byteConvertRSABytes(rsaPublicKey.getPublicExponent());
        System.arraycopy(lenStr, 0, RSAPublicKeyData, 0, 4);
        System.arraycopy(ras_m, 0, RSAPublicKeyData, 4, ras_m.length);
        // A modulus over 2048 bits has already made byteConvertRSABytes throw before this copy
        // runs.
        System.arraycopy(ras_e, 0, RSAPublicKeyData, 260, ras_e.length);
        return RSAPublicKeyData;

    }

    public static EngineRSAPublicKey parse(byte[] RSAPublicKeyData) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        EngineRSAPublicKey engineRSAPublicKey = new EngineRSAPublicKey();
        if (RSAPublicKeyData.length == 516) {
            // The second byte times 32 gives the byte length of each value, so 8 gives 256. Both
            // values are then read from the tail of their slots, which matches the right alignment
            // used by byteConvertRSABytes.
            int rsaKeyLen = RSAPublicKeyData[1] << 5;
            byte[] n = new byte[rsaKeyLen];
            byte[] e = new byte[rsaKeyLen];
            System.arraycopy(RSAPublicKeyData, 260 - rsaKeyLen, n, 0, rsaKeyLen);
            System.arraycopy(RSAPublicKeyData, 516 - rsaKeyLen, e, 0, rsaKeyLen);
            // Signum 1 reads the bytes as unsigned, so a leading byte with the high bit set does
            // not make n or e negative.
            BigInteger N = new BigInteger(1, n);
            BigInteger E = new BigInteger(1, e);
            RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(N, E);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey publicKey = kf.generatePublic(rsaPublicKeySpec);
            engineRSAPublicKey.rsaPublicKey = (RSAPublicKey) publicKey;
        } else {
            // Any size other than 516 is refused before any field is read.
            throw new IOException("length err");
        }
        return engineRSAPublicKey;
    }


    @Override
    public BigInteger getPublicExponent() {
        return rsaPublicKey.getPublicExponent();
    }

    @Override
    public String getAlgorithm() {
        return rsaPublicKey.getAlgorithm();
    }

    @Override
    public String getFormat() {
        return rsaPublicKey.getFormat();
    }

    @Override
    public byte[] getEncoded() {
        return rsaPublicKey.getEncoded();
    }

    @Override
    public BigInteger getModulus() {
        return rsaPublicKey.getModulus();
    }

    /**
     * rsa大整数补位函数，统一转换为256字节。
     * byte[]不够256，高位补0x00；为257字节时去掉最前的符号字节。
     */
    public static byte[] byteConvertRSABytes(BigInteger rsaBigInteger) {
        if (rsaBigInteger == null) {
            return null;
        }
        byte[] temp;
        // A positive 2048-bit value serialises to 257 bytes whose first byte is the zero sign
        // byte, and that byte is dropped here.
        if (rsaBigInteger.toByteArray().length == RSA_PUBLIC_KEY_SIZE + 1) {   //大整数正负号决定的
            temp = new byte[RSA_PUBLIC_KEY_SIZE];
            System.arraycopy(rsaBigInteger.toByteArray(), 1, temp, 0, RSA_PUBLIC_KEY_SIZE);
        } else if (rsaBigInteger.toByteArray().length == RSA_PUBLIC_KEY_SIZE) {
            temp = rsaBigInteger.toByteArray();
        } else {
            // Shorter values are right-aligned behind leading zeros. For example, exponent 65537
            // serialises to 3 bytes and lands at offsets 253-255. Values longer than 257 bytes
            // make the start offset negative, so arraycopy throws IndexOutOfBoundsException.
            temp = new byte[RSA_PUBLIC_KEY_SIZE];
            for (int i = 0; i < RSA_PUBLIC_KEY_SIZE - rsaBigInteger.toByteArray().length; i++) {
                temp[i] = 0x00;
            }
            System.arraycopy(rsaBigInteger.toByteArray(), 0, temp, RSA_PUBLIC_KEY_SIZE - rsaBigInteger.toByteArray().length, rsaBigInteger.toByteArray().length);
        }
        return temp;

    }
}
