package com.quatetix.engine.sm;

/**
 * State of one SM4 operation: mode 1 encrypts, 0 decrypts; isPadding adds or strips PKCS#7 padding.
 */
public class SM4_Context {
    public int mode = 1;
    public boolean isPadding = true;
    byte[] key;
}
