package lte.trunk.tms.common.security.aes_tms;

import java.security.Provider;

/**
 * The "Crypto" provider's SHA1PRNG, registered by hand for Android N to O, where the provider is
 * no longer installed.
 */
public class CryptoProvider extends Provider {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("deprecation")
    public CryptoProvider() {
        super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
        put("SecureRandom.SHA1PRNG",
                "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
        put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
    }
}
