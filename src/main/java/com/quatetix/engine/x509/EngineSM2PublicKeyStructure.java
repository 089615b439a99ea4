package com.quatetix.engine.x509;

import com.owca.asn1.ASN1Encodable;
import com.owca.asn1.ASN1OctetString;
import com.owca.asn1.ASN1Object;
import com.owca.asn1.DERBitString;
import com.owca.asn1.DERObject;
import com.owca.asn1.DEROctetString;
import com.quatetix.engine.util.Util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.ECPoint;

/**
 * An SM2 public point as carried in a key structure: the uncompressed 04 || x || y octets.
 */
public class EngineSM2PublicKeyStructure extends ASN1Encodable {
    private BigInteger x;
    private BigInteger y;

    /** Reads 04 || x || y from the bit string (also when it wraps them in an OCTET STRING); null gives no point. */
    public EngineSM2PublicKeyStructure(DERBitString bits) {
        if (bits == null) {
            return;
        }
        byte[] b = bits.getBytes();
        if (b.length != 65) {
            try {
                b = ((ASN1OctetString) ASN1Object.fromByteArray(b)).getOctets();
            } catch (IOException e) {
                throw new IllegalArgumentException("invalid SM2 public key");
            }
        }
        byte[] v = new byte[32];
        System.arraycopy(b, 1, v, 0, 32);
        x = Util.byteConvertInteger(v);
        System.arraycopy(b, 33, v, 0, 32);
        y = Util.byteConvertInteger(v);
    }

    public EngineSM2PublicKeyStructure(ECPoint point) {
        this(point.getAffineX(), point.getAffineY());
    }

    public EngineSM2PublicKeyStructure(BigInteger x, BigInteger y) {
        this.x = x;
        this.y = y;
    }

    public BigInteger getX() {
        return x;
    }

    public BigInteger getY() {
        return y;
    }

    public ECPoint getQ() {
        return new ECPoint(x, y);
    }

    /** 04 || x || y. */
    public byte[] getPublicKey() {
        byte[] out = new byte[65];
        out[0] = 4;
        System.arraycopy(Util.byteConvert32Bytes(x), 0, out, 1, 32);
        System.arraycopy(Util.byteConvert32Bytes(y), 0, out, 33, 32);
        return out;
    }

    @Override
    public DERObject toASN1Object() {
        return new DEROctetString(getPublicKey());
    }
}
