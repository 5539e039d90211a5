// Stand-in for the key derivation helper that the AES code uses from Android P on (no registry
// serves it): the raw key is the first bytes of CryptoProvider's SHA1PRNG seeded with the seed
// alone, so the same seed always gives the same key.
package lte.trunk.tms.common.security.aes_tms;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class InsecureSHA1PRNGKeyDerivator {

    public static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) {
        try {
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
            sr.setSeed(seed);
            byte[] key = new byte[keySizeInBytes];
            sr.nextBytes(key);
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA1PRNG is not available", e);
        }
    }
}
