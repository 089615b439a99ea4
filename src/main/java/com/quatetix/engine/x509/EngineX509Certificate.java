package com.quatetix.engine.x509;

import com.owca.asn1.ASN1InputStream;
import com.owca.asn1.ASN1Sequence;
import com.owca.asn1.x509.X509CertificateStructure;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;

/**
 * An X.509 certificate holding an SM2 public key.
 */
public class EngineX509Certificate {
    public X509CertificateStructure mX509CertificateStructure;

    public static EngineX509Certificate getInstance(byte[] der) throws IOException {
        EngineX509Certificate cert = new EngineX509Certificate();
        cert.mX509CertificateStructure = new X509CertificateStructure(
                (ASN1Sequence) new ASN1InputStream(der).readObject());
        return cert;
    }

    public PublicKey getPublicKey() {
        return new EngineSM2PublicKey(mX509CertificateStructure.getSubjectPublicKeyInfo());
    }

    public BigInteger getSerialNumber() {
        return mX509CertificateStructure.getSerialNumber().getValue();
    }
}
