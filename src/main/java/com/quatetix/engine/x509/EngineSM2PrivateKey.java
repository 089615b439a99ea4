/*
 * Represents an SM2 private key as the scalar d plus an optional public key. It reads keys from
 * PKCS#8 or from a raw 32-byte value. It writes them back as PKCS#8, or as the bare private-key
 * structure when keyType is 2. EngineSM2PrivateKeyStructure carries the inner SEQUENCE in both
 * directions.
 */
package com.quatetix.engine.x509;

import com.owca.asn1.ASN1InputStream;
import com.owca.asn1.ASN1Sequence;
import com.owca.asn1.DERBitString;
import com.owca.asn1.pkcs.PrivateKeyInfo;
import com.owca.asn1.x509.AlgorithmIdentifier;
import com.owca.asn1.x9.X9ObjectIdentifiers;
import com.quatetix.engine.util.Util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;

public class EngineSM2PrivateKey implements PrivateKey {
    public static final int SM2_KEY_SIZE = 32;

    /**
     * Only the value 2 changes behaviour: getEncoded then skips the PrivateKeyInfo wrapper.
     */
    public int keyType;
    public BigInteger d;
    public EngineSM2PublicKey engineSM2PublicKey;

    public EngineSM2PrivateKey(EngineSM2PrivateKeyStructure engineSM2PrivateKeyStructure) {
        this.d = engineSM2PrivateKeyStructure.getKey();
        // The public key comes from the structure's [1] tagged bit string.
        this.engineSM2PublicKey = new EngineSM2PublicKey(new EngineSM2PublicKeyStructure(engineSM2PrivateKeyStructure.getPublicKey()));
    }

    public EngineSM2PrivateKey(byte[] d, byte[] publicKey) {
        this.d = Util.byteConvertInteger(d);
        // publicKey must be 64 bytes laid out as x|y, otherwise EngineSM2PublicKey.parse throws
        // IllegalArgumentException.
        this.engineSM2PublicKey = EngineSM2PublicKey.parse(publicKey);
    }

    public EngineSM2PrivateKey(BigInteger d) {
        this.d = d;
    }

    public EngineSM2PrivateKey(BigInteger d, EngineSM2PublicKey engineSM2PublicKey) {
        this.d = d;
        this.engineSM2PublicKey = engineSM2PublicKey;
    }

    public static EngineSM2PrivateKey getInstance(PrivateKey key) throws IOException {
        return getInstance(key.getEncoded());
    }

    public static EngineSM2PrivateKey getInstance(byte[] encoded) throws IOException {
        // Expects a PKCS#8 PrivateKeyInfo whose private key decodes to a SEQUENCE, otherwise the
        // cast fails.
        PrivateKeyInfo info = PrivateKeyInfo.getInstance(new ASN1InputStream(encoded).readObject());
        EngineSM2PrivateKeyStructure structure = new EngineSM2PrivateKeyStructure((ASN1Sequence) info.getPrivateKey());
        return new EngineSM2PrivateKey(structure);
    }

    public static EngineSM2PrivateKey parse(byte[] d) {
        // The raw scalar must be exactly 32 bytes, and the resulting key has no public key.
        if (d.length != SM2_KEY_SIZE) {
            throw new IllegalArgumentException("bytes lenth is not suit " + SM2_KEY_SIZE + " bytes:" + d.length);
        }
        BigInteger D = Util.byteConvertInteger(d);
        return parse(D);
    }

    public static EngineSM2PrivateKey parse(BigInteger d) {
        return new EngineSM2PrivateKey(d);
    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    public byte[] getEncoded(boolean pure) {
        if (pure) {
            // When pure is true, d is returned as 32 raw bytes instead of DER.
            return Util.byteConvert32Bytes(d);
        } else {
            return getEncoded();
        }
    }

    @Override
    public byte[] getEncoded() {
        // The public key is embedded only when it and both of its coordinates are present.
        // Parameters are passed as null, so tag [0] is never written here.
        DERBitString publicKey = engineSM2PublicKey == null || engineSM2PublicKey.x == null || engineSM2PublicKey.y == null ? null :
                new DERBitString(new EngineSM2PublicKeyStructure(engineSM2PublicKey.x, engineSM2PublicKey.y));

        EngineSM2PrivateKeyStructure structure =
                new EngineSM2PrivateKeyStructure(d, publicKey, null);

        if (keyType == 2) {
            return structure.getDEREncoded();
        } else {
            // The wrapper's algorithm is id_ecPublicKey with the SM2 OID as its parameter, the
            // same pair that EngineSM2PublicKey.getEncoded writes.
            return new PrivateKeyInfo(
                    new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, EngineSM2PublicKey.SM2), structure.getDERObject()).getDEREncoded();
        }
    }

    public BigInteger getD() {
        return d;
    }

    public void setD(byte[] d) {
        this.setD(Util.byteConvertInteger(d));
    }

    public void setD(BigInteger d) {
        this.d = d;
    }

    public EngineSM2PublicKey getEngineSM2PublicKey() {
        return engineSM2PublicKey;
    }

    public void setEngineSM2PublicKey(EngineSM2PublicKey engineSM2PublicKey) {
        this.engineSM2PublicKey = engineSM2PublicKey;
    }


    @Override
    public String getAlgorithm() {
        return "SM2";
    }
}
