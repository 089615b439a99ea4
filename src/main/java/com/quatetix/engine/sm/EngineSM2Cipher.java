/*
 * Wraps Bouncy Castle's SM2Engine, in C1C3C2 order, behind a Cipher-like sequence of init, update
 * and doFinal. init checks the key type against the mode and clears the buffer, and update only
 * collects input. doFinal processes all buffered bytes as one block and clears the buffer again,
 * so the same instance can be reused with the same key. Any failure inside doFinal surfaces as a
 * BadPaddingException.
 */
package com.quatetix.engine.sm;

import com.quatetix.engine.x509.EngineSM2CipherStructure;
import com.quatetix.engine.x509.EngineSM2PrivateKey;
import com.quatetix.engine.x509.EngineSM2PublicKey;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;

/**
 * SM2 public-key encryption (GB/T 32918.4). Mode 1 encrypts with an EngineSM2PublicKey and gives the DER
 * SEQUENCE {x, y, C3, C2}; mode 2 decrypts that form with an EngineSM2PrivateKey.
 */
public class EngineSM2Cipher {
    private static final X9ECParameters SM2_P256 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2_P256);

    private int mode;
    private Key key;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public static EngineSM2Cipher getInstance() {
        return new EngineSM2Cipher();
    }

    public void init(int mode, Key key) throws InvalidKeyException {
        // Mode 1 needs a public key. Every other mode needs a private key, and doFinal treats it
        // as decryption.
        if (!(mode == 1 ? key instanceof EngineSM2PublicKey : key instanceof EngineSM2PrivateKey)) {
            throw new InvalidKeyException("SM2 key expected");
        }
        this.mode = mode;
        this.key = key;
        buffer.reset();
    }

    public void update(byte[] input) {
        buffer.write(input, 0, input.length);
    }

    public byte[] doFinal() throws BadPaddingException {
        // A new engine is built on each call, so no engine state is carried from one doFinal to
        // the next.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        byte[] input = buffer.toByteArray();
        buffer.reset();
        try {
            if (mode == 1) {
                EngineSM2PublicKey pub = (EngineSM2PublicKey) key;
                engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(
                        SM2_P256.getCurve().createPoint(pub.getX(), pub.getY()), DOMAIN), new SecureRandom()));
                // The engine's output starts with C1 as an uncompressed point whose first byte is
                // the 0x04 marker; that byte is dropped before EngineSM2CipherStructure.parse.
                byte[] c = engine.processBlock(input, 0, input.length);
                byte[] value = new byte[c.length - 1];
                System.arraycopy(c, 1, value, 0, value.length);
                return EngineSM2CipherStructure.parse(value).getDEREncoded();
            }
            byte[] value = EngineSM2CipherStructure.getInstance(input).getCipherStructureValue();
            byte[] c = new byte[value.length + 1];
            // Puts back the 0x04 marker that encryption dropped, so SM2Engine can decode C1 as an
            // uncompressed point: an n-byte structure value becomes n+1 bytes.
            c[0] = 4;
            System.arraycopy(value, 0, c, 1, value.length);
            engine.init(false, new ECPrivateKeyParameters(((EngineSM2PrivateKey) key).getD(), DOMAIN));
            return engine.processBlock(c, 0, c.length);
        } catch (Exception e) {
            // The original exception's message is carried over.
            throw new BadPaddingException(e.getMessage());
        }
    }
}
