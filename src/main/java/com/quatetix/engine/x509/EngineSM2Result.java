package com.quatetix.engine.x509;

import com.owca.asn1.ASN1EncodableVector;
import com.owca.asn1.ASN1InputStream;
import com.owca.asn1.ASN1Sequence;
import com.owca.asn1.DERInteger;
import com.owca.asn1.DERSequence;
import com.quatetix.engine.util.Util;

import java.io.IOException;
import java.math.BigInteger;

/**
 * An SM2 signature (r, s): raw 64-byte r || s, or DER SEQUENCE {INTEGER r, INTEGER s}.
 */
public class EngineSM2Result {
    private final BigInteger r;
    private final BigInteger s;

    private EngineSM2Result(BigInteger r, BigInteger s) {
        this.r = r;
        this.s = s;
    }

    /** From the raw r || s. */
    public static EngineSM2Result parse(byte[] rawSig) {
        int half = rawSig.length / 2;
        byte[] r = new byte[half], s = new byte[half];
        System.arraycopy(rawSig, 0, r, 0, half);
        System.arraycopy(rawSig, half, s, 0, half);
        return new EngineSM2Result(Util.byteConvertInteger(r), Util.byteConvertInteger(s));
    }

    /** From the DER SEQUENCE {r, s}. */
    public static EngineSM2Result getInstance(byte[] der) throws IOException {
        ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(der).readObject();
        return new EngineSM2Result(DERInteger.getInstance(seq.getObjectAt(0)).getValue(),
                DERInteger.getInstance(seq.getObjectAt(1)).getValue());
    }

    public byte[] getEncoded() throws IOException {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERInteger(r));
        v.add(new DERInteger(s));
        return new DERSequence(v).getEncoded();
    }

    /** The raw r || s. */
    public byte[] getResultValue() {
        byte[] out = new byte[64];
        System.arraycopy(Util.byteConvert32Bytes(r), 0, out, 0, 32);
        System.arraycopy(Util.byteConvert32Bytes(s), 0, out, 32, 32);
        return out;
    }
}
