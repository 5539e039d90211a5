/*
 * Pairs the IV text used by one encryption with the ciphertext bytes it produced.
 */
package lte.trunk.tms.common.security.aes_tms;

public class IVEncryptResultInfo {
    public String ivKey;

    public byte[] result;

    public IVEncryptResultInfo(String ivKey, byte[] result) {
        this.ivKey = ivKey;
        this.result = result;
    }
}
