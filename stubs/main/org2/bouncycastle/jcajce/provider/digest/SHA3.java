/*
 * Stand-in for the relocated copy of Bouncy Castle (org2.bouncycastle) that the code was built
 * against: it hands each digest on to bcprov's org.bouncycastle.jcajce.provider.digest.SHA3.
 */
package org2.bouncycastle.jcajce.provider.digest;

import java.security.MessageDigest;

public class SHA3 {
    public static class DigestSHA3 {
        private final MessageDigest digest;

        public DigestSHA3(int size) {
            digest = new org.bouncycastle.jcajce.provider.digest.SHA3.DigestSHA3(size);
        }

        public void update(byte[] input) {
            digest.update(input);
        }

        public byte[] digest() {
            return digest.digest();
        }
    }

    public static class Digest224 extends DigestSHA3 {
        public Digest224() {
            super(224);
        }
    }
}
