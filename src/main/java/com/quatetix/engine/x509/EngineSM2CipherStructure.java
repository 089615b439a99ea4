/*
 * Holds an SM2 ciphertext as point coordinates x and y, a 32-byte digest and the encrypted bytes
 * cc. It converts between a DER SEQUENCE {INTEGER x, INTEGER y, OCTET STRING digest, OCTET STRING
 * cc} and the raw concatenation x|y|digest|cc. getInstance and toASN1Object handle the DER form in
 * that element order. parse and getCipherStructureValue handle the raw form with fixed 32-byte
 * leading fields.
 */
package com.quatetix.engine.x509;

import com.owca.asn1.ASN1Encodable;
import com.owca.asn1.ASN1EncodableVector;
import com.owca.asn1.ASN1InputStream;
import com.owca.asn1.ASN1Sequence;
import com.owca.asn1.DERInteger;
import com.owca.asn1.DERObject;
import com.owca.asn1.DEROctetString;
import com.owca.asn1.DERSequence;
import com.quatetix.engine.util.Util;

import java.io.IOException;
import java.math.BigInteger;

public class EngineSM2CipherStructure extends ASN1Encodable {

    BigInteger x;
    BigInteger y;
    byte[] digest;
    byte[] cc;

    public EngineSM2CipherStructure() {
    }

    public EngineSM2CipherStructure(BigInteger x, BigInteger y, byte[] digest, byte[] cc) {
        this.x = x;
        this.y = y;
        this.digest = digest;
        this.cc = cc;
    }

    public static EngineSM2CipherStructure getInstance(byte[] cipher) throws IOException {
        // The top-level object must be a SEQUENCE, otherwise the cast throws ClassCastException.
        ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(cipher).readObject();
        return getInstance(seq);
    }

    /**
     * Elements are read by position 0 to 3, so a sequence with fewer than four elements or with
     * other types in those places fails.
     */
    public static EngineSM2CipherStructure getInstance(ASN1Sequence seq) {
        BigInteger x = DERInteger.getInstance(seq.getObjectAt(0)).getValue();
        BigInteger y = DERInteger.getInstance(seq.getObjectAt(1)).getValue();
        byte[] digest = DEROctetString.getInstance(seq.getObjectAt(2)).getOctets();
        byte[] cc = DEROctetString.getInstance(seq.getObjectAt(3)).getOctets();
        return getInstance(x, y, digest, cc);
    }

    public static EngineSM2CipherStructure getInstance(BigInteger x, BigInteger y, byte[] digest, byte[] cc) {
        return new EngineSM2CipherStructure(x, y, digest, cc);
    }


    @Override
    public DERObject toASN1Object() {
        ASN1EncodableVector vector = new ASN1EncodableVector();

        vector.add(new DERInteger(x));
        vector.add(new DERInteger(y));
        vector.add(new DEROctetString(digest));
        vector.add(new DEROctetString(cc));

        return new DERSequence(vector);
    }


    /**
     * SM2Cipher数据结构解析
     * 没有ASN解析，仅仅是x|y|digest|cc连接形成后的数据
     */
    public static EngineSM2CipherStructure parse(byte[] sm2Cipher) {
        // temp is reused for x, then y, then the digest, and its last contents are passed on as
        // the digest array itself.
        byte[] temp = new byte[32];

        System.arraycopy(sm2Cipher, 0, temp, 0, 32);
        BigInteger x = Util.byteConvertInteger(temp);

        System.arraycopy(sm2Cipher, 32, temp, 0, 32);
        BigInteger y = Util.byteConvertInteger(temp);

        System.arraycopy(sm2Cipher, 64, temp, 0, 32);

        // Input shorter than 96 bytes throws. Exactly 96 bytes gives an empty cc, and 100 bytes
        // leaves cc with 4 bytes.
        byte[] cc = new byte[sm2Cipher.length - 96];
        System.arraycopy(sm2Cipher, 96, cc, 0, sm2Cipher.length - 96);

        return getInstance(x, y, temp, cc);
    }

    /**
     * 按x|y|digest|cc顺序拼接成的密文数据
     */
    public byte[] getCipherStructureValue() {
        // x and y are each fixed at 32 bytes by Util.byteConvert32Bytes. Only the first 32 digest
        // bytes are written, so digest must hold at least 32 bytes.
        byte[] cipherValue = new byte[96 + cc.length];
        byte[] xVal = Util.byteConvert32Bytes(x);
        byte[] yVal = Util.byteConvert32Bytes(y);

        System.arraycopy(xVal, 0, cipherValue, 0, 32);
        System.arraycopy(yVal, 0, cipherValue, 32, 32);
        System.arraycopy(digest, 0, cipherValue, 64, 32);
        System.arraycopy(cc, 0, cipherValue, 96, cc.length);

        return cipherValue;
    }


}
