/*
 * The constructor parses a DER ContentInfo that holds CMS EnvelopedData. dofinal then decrypts the
 * first recipient's encrypted key with SM2 and uses the result as the SM4 key to decrypt the
 * content in ECB mode.
 */
package com.quatetix.engine.pkcs;

import com.owca.asn1.ASN1InputStream;
import com.owca.asn1.ASN1Sequence;
import com.owca.asn1.cms.ContentInfo;
import com.owca.asn1.cms.EncryptedContentInfo;
import com.owca.asn1.cms.EnvelopedData;
import com.owca.asn1.cms.KeyTransRecipientInfo;
import com.owca.asn1.cms.RecipientInfo;
import com.quatetix.engine.sm.EngineSM2Cipher;
import com.quatetix.engine.sm.SM4;
import com.quatetix.engine.sm.SM4_Context;

import java.io.IOException;
import java.security.PrivateKey;

/**
 * Opens an SM2/SM4 envelope made by EngineEnvelopedData: the SM2 private key recovers the SM4 key
 * (kept in {@link #key}), which decrypts the content.
 */
public class EngineEnvelopedDataParse {
    /**
     * Set by dofinal as soon as the SM2 step succeeds, even if the content decryption after it
     * fails.
     */
    public byte[] key;
    private final EnvelopedData envelopedData;

    public EngineEnvelopedDataParse(byte[] der) throws IOException {
        ContentInfo info = new ContentInfo((ASN1Sequence) new ASN1InputStream(der).readObject());
        envelopedData = EnvelopedData.getInstance(info.getContent());
    }

    public byte[] dofinal(PrivateKey privateKey) throws IOException {
        try {
            // Only the first recipient is read, and it must be a key-transport recipient or the
            // cast fails.
            KeyTransRecipientInfo recipient = (KeyTransRecipientInfo) RecipientInfo.getInstance(
                    envelopedData.getRecipientInfos().getObjectAt(0)).getInfo();
            EngineSM2Cipher cipher = EngineSM2Cipher.getInstance();
            // Mode 2 means decryption in EngineSM2Cipher, and init rejects any key that is not an
            // EngineSM2PrivateKey.
            cipher.init(2, privateKey);
            cipher.update(recipient.getEncryptedKey().getOctets());
            key = cipher.doFinal();

            EncryptedContentInfo content = envelopedData.getEncryptedContentInfo();
            SM4 sm4 = new SM4();
            SM4_Context ctx = new SM4_Context();
            sm4.sm4_setkey_dec(ctx, key);
            return sm4.sm4_crypt_ecb(ctx, content.getEncryptedContent().getOctets());
        } catch (Exception e) {
            // Any failure, including a wrong key type, is reported as an IOException with the
            // original exception as its cause.
            throw new IOException(e.getMessage(), e);
        }
    }
}
