/*
 * Pairs an SM2 public key with its private key and generates fresh pairs from the shared generator
 * in SM2.Instance().
 */
package com.quatetix.engine.x509;

import com.owca.crypto.AsymmetricCipherKeyPair;
import com.owca.crypto.params.ECPrivateKeyParameters;
import com.owca.crypto.params.ECPublicKeyParameters;
import com.quatetix.engine.sm.SM2;

public class EngineSM2KeyPair {
    private EngineSM2PublicKey engineSM2PublicKey;
    private EngineSM2PrivateKey engineSM2PrivateKey;

    public EngineSM2KeyPair(EngineSM2PublicKey engineSM2PublicKey, EngineSM2PrivateKey engineSM2PrivateKey) {
        this.engineSM2PublicKey = engineSM2PublicKey;
        this.engineSM2PrivateKey = engineSM2PrivateKey;
    }

    public EngineSM2PublicKey getEngineSM2PublicKey() {
        return engineSM2PublicKey;
    }

    public EngineSM2PrivateKey getEngineSM2PrivateKey() {
        return engineSM2PrivateKey;
    }

    /**
     * 生成SM2密钥对
     */
    public static EngineSM2KeyPair generateKeyPair(){
        // The public key takes the affine x and y of point Q, and the private key takes the scalar
        // d. The private key is built without its public half, so its getEncoded leaves out the
        // public key field.
        AsymmetricCipherKeyPair asymmetricCipherKeyPair = SM2.Instance().ecc_key_pair_generator.generateKeyPair();
        ECPrivateKeyParameters ecPrivateKeyParameters = (ECPrivateKeyParameters) asymmetricCipherKeyPair.getPrivate();
        ECPublicKeyParameters ecPublicKeyParameters = (ECPublicKeyParameters) asymmetricCipherKeyPair.getPublic();

        EngineSM2PublicKey engineSM2PublicKey = new EngineSM2PublicKey(ecPublicKeyParameters.getQ().getX().toBigInteger(),ecPublicKeyParameters.getQ().getY().toBigInteger());
        EngineSM2PrivateKey engineSM2PrivateKey = new EngineSM2PrivateKey(ecPrivateKeyParameters.getD());

        return  new EngineSM2KeyPair(engineSM2PublicKey,engineSM2PrivateKey);
    }
}
