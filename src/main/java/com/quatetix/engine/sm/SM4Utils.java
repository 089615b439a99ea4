package com.quatetix.engine.sm;

import android.util.Base64;

import com.quatetix.engine.util.Util;

import java.nio.charset.StandardCharsets;

/**
 * SM4 ECB on text: the key is the secret key's bytes (or hex digits when hexString is set), cipher text is Base64.
 */
public class SM4Utils {
    private String secretKey = "";
    private boolean hexString = false;

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setHexString(boolean hexString) {
        this.hexString = hexString;
    }

    private byte[] key() {
        return hexString ? Util.hexToByte(secretKey) : secretKey.getBytes(StandardCharsets.UTF_8);
    }

    public String encryptData_ECB(String plainText) {
        try {
            SM4_Context ctx = new SM4_Context();
            SM4 sm4 = new SM4();
            sm4.sm4_setkey_enc(ctx, key());
            byte[] encrypted = sm4.sm4_crypt_ecb(ctx, plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public String decryptData_ECB(String cipherText) {
        try {
            SM4_Context ctx = new SM4_Context();
            SM4 sm4 = new SM4();
            sm4.sm4_setkey_dec(ctx, key());
            byte[] decrypted = sm4.sm4_crypt_ecb(ctx, Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
