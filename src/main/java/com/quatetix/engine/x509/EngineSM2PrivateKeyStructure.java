/*
 * Holds an EC private-key SEQUENCE {INTEGER 1, key d, optional [0] parameters, optional [1] public
 * key}. The sequence is either wrapped from parsed input or built from d. Readers find d at
 * position 1 and find the optional fields by explicit tag number, so building and reading share
 * one layout.
 */
package com.quatetix.engine.x509;

import com.owca.asn1.ASN1Encodable;
import com.owca.asn1.ASN1EncodableVector;
import com.owca.asn1.ASN1Object;
import com.owca.asn1.ASN1OctetString;
import com.owca.asn1.ASN1Sequence;
import com.owca.asn1.ASN1TaggedObject;
import com.owca.asn1.DERBitString;
import com.owca.asn1.DEREncodable;
import com.owca.asn1.DERInteger;
import com.owca.asn1.DERObject;
import com.owca.asn1.DEROctetString;
import com.owca.asn1.DERSequence;
import com.owca.asn1.DERTaggedObject;
import com.owca.util.BigIntegers;

import java.math.BigInteger;
import java.util.Enumeration;

public class EngineSM2PrivateKeyStructure extends ASN1Encodable {
    private ASN1Sequence seq;

    /**
     * Chooses how d is stored: true stores it as an OCTET STRING of unsigned bytes, false as an
     * INTEGER. The constructors and getKey both branch on it, so any change affects writing and
     * reading together.
     */
    private boolean isCA = false;

    /**
     * The sequence is stored as given and is not checked until a getter reads it.
     */
    public EngineSM2PrivateKeyStructure(ASN1Sequence seq) {
        this.seq = seq;
    }

    public EngineSM2PrivateKeyStructure(BigInteger d) {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERInteger(1));
        if (isCA) {
            byte[] bytes = BigIntegers.asUnsignedByteArray(d);
            v.add(new DEROctetString(bytes));
        } else {
            v.add(new DERInteger(d));
        }
        this.seq = new DERSequence(v);
    }

    public EngineSM2PrivateKeyStructure(BigInteger d, ASN1Encodable parameters) {
        this(d, (DERBitString) null, parameters);
    }

    public EngineSM2PrivateKeyStructure(BigInteger d, DERBitString publicKey, ASN1Encodable parameters) {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // Version 1 comes first, then d. The optional fields follow in the order [0] then [1],
        // each explicitly tagged.
        v.add(new DERInteger(1));
        if (isCA) {
            byte[] bytes = BigIntegers.asUnsignedByteArray(d);
            v.add(new DEROctetString(bytes));
        } else {
            v.add(new DERInteger(d));
        }
        if (parameters != null) {
            v.add(new DERTaggedObject(true, 0, parameters));
        }
        if (publicKey != null) {
            v.add(new DERTaggedObject(true, 1, publicKey));
        }
        seq = new DERSequence(v);
    }

    /**
     * When isCA is false, position 1 must hold an INTEGER, otherwise the cast throws
     * ClassCastException.
     */
    public BigInteger getKey() {
        if (isCA) {
            ASN1OctetString derOctetString = (ASN1OctetString) this.seq.getObjectAt(1);
            byte[] bytes = derOctetString.getOctets();
            // Signum 1 keeps a key whose leading byte has the high bit set positive.
            return new BigInteger(1, bytes);
        }
        return ((DERInteger) seq.getObjectAt(1)).getValue();
    }

    public DERBitString getPublicKey() {
        return (DERBitString) getObjectInTag(1);
    }

    public ASN1Object getParameters() {
        return getObjectInTag(0);
    }

    /**
     * Scans every element and returns the first tagged object with a matching number, unwrapped to
     * its inner object. Returns null when nothing matches, for example getParameters on a key
     * built with null parameters.
     */
    private ASN1Object getObjectInTag(int tagNo) {
        Enumeration e = seq.getObjects();
        while (e.hasMoreElements()) {
            DEREncodable obj = (DEREncodable) e.nextElement();
            if (obj instanceof ASN1TaggedObject) {
                ASN1TaggedObject tag = (ASN1TaggedObject) obj;
                if (tag.getTagNo() == tagNo) {
                    return (ASN1Object) tag.getObject().getDERObject();
                }
            }
        }

        return null;
    }

    /**
     * Returns the stored sequence unchanged, so a parsed structure re-encodes exactly as it was
     * read.
     */
    public DERObject toASN1Object() {
        return seq;
    }

}
