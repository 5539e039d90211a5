package lte.trunk.tms.common.security.aes_tms;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Derives a raw AES key from a seed the way keys were made before Android P: the first bytes that
 * a SHA1PRNG seeded with the seed alone gives. Insecure, kept only so that the same seed always
 * gives the same key. Uses the SHA1PRNG of the running Java platform.
 */
public class InsecureSHA1PRNGKeyDerivator {

    public static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) {
        try {
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
            // Seeding before the first output makes the generator use this seed alone.
            sr.setSeed(seed);
            byte[] key = new byte[keySizeInBytes];
            sr.nextBytes(key);
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA1PRNG is not available", e);
        }
    }
}
