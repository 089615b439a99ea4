/*
 * SM4 encryption and decryption through Bouncy Castle. The set-key methods record the direction
 * and the key in an SM4_Context. The ECB and CBC methods build a buffered cipher from that
 * context, with PKCS7 padding when ctx.isPadding is set.
 */
package com.quatetix.engine.sm;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SM4 block cipher (GB/T 32907) in ECB and CBC modes; the key is its first 16 bytes, as SM4 takes no more.
 */
public class SM4 {

    public void sm4_setkey_enc(SM4_Context ctx, byte[] key) {
        // Mode 1 encrypts. crypt tests for exactly 1, so the 0 that sm4_setkey_dec sets means
        // decryption.
        ctx.mode = 1;
        ctx.key = key;
    }

    public void sm4_setkey_dec(SM4_Context ctx, byte[] key) {
        ctx.mode = 0;
        ctx.key = key;
    }

    public byte[] sm4_crypt_ecb(SM4_Context ctx, byte[] input) throws Exception {
        // Only the first 16 bytes of ctx.key are used, so the key must be at least 16 bytes long.
        return crypt(ctx, new SM4Engine(), new KeyParameter(ctx.key, 0, 16), input);
    }

    public byte[] sm4_crypt_cbc(SM4_Context ctx, byte[] iv, byte[] input) throws Exception {
        return crypt(ctx, CBCBlockCipher.newInstance(new SM4Engine()),
                new ParametersWithIV(new KeyParameter(ctx.key, 0, 16), iv), input);
    }

    private static byte[] crypt(SM4_Context ctx, BlockCipher engine, org.bouncycastle.crypto.CipherParameters params,
                                byte[] input) throws Exception {
        // Without padding, the input must be a whole number of 16-byte blocks or doFinal throws.
        BufferedBlockCipher cipher = ctx.isPadding ? new PaddedBufferedBlockCipher(engine) : new BufferedBlockCipher(engine);
        cipher.init(ctx.mode == 1, params);
        // getOutputSize gives an upper bound, and the result is cut to the number of bytes
        // actually written. That is smaller when decryption strips padding: 32 padded bytes
        // holding 20 bytes of data give 20.
        byte[] out = new byte[cipher.getOutputSize(input.length)];
        int n = cipher.processBytes(input, 0, input.length, out, 0);
        n += cipher.doFinal(out, n);
        byte[] result = new byte[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }
}
