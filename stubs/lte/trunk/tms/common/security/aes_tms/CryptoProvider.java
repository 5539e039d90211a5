// Stand-in for the "Crypto" provider helper that the AES code registers by hand (no registry
// serves it): a provider whose SHA1PRNG, once seeded, gives the same bytes for the same seed. Its
// generator is SHA-1 over the seed, then SHA-1 of that state and a counter for each 20 bytes; it
// does not reproduce the keys of old Android releases.
package lte.trunk.tms.common.security.aes_tms;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

public class CryptoProvider extends Provider {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("deprecation")
    public CryptoProvider() {
        super("Crypto", 1.0, "SHA1PRNG that repeats for a seed");
        put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
    }

    /**
     * Seeded only by setSeed; without a seed it seeds itself from the platform's generator.
     */
    public static final class Sha1Prng extends SecureRandomSpi {

        private static final long serialVersionUID = 1L;

        private final ByteArrayOutputStream mSeed = new ByteArrayOutputStream();

        private byte[] mState;

        private long mCounter;

        private final byte[] mBlock = new byte[20];

        private int mBlockPos = mBlock.length;

        @Override
        protected void engineSetSeed(byte[] seed) {
            mSeed.write(seed, 0, seed.length);
            mState = null;
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            if (mState == null) {
                if (mSeed.size() == 0) {
                    engineSetSeed(new SecureRandom().generateSeed(20));
                }
                mState = sha1().digest(mSeed.toByteArray());
                mCounter = 0;
                mBlockPos = mBlock.length;
            }
            for (int i = 0; i < bytes.length; i++) {
                if (mBlockPos == mBlock.length) {
                    MessageDigest md = sha1();
                    md.update(mState);
                    md.update(ByteBuffer.allocate(8).putLong(mCounter++).array());
                    System.arraycopy(md.digest(), 0, mBlock, 0, mBlock.length);
                    mBlockPos = 0;
                }
                bytes[i] = mBlock[mBlockPos++];
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return new SecureRandom().generateSeed(numBytes);
        }

        private static MessageDigest sha1() {
            try {
                return MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
