package com.quatetix.engine.sm;

/**
 * SM3 hash (GB/T 32905), 32-byte output.
 */
public class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest {
}
