/*
 * Receives the SecurityResult of an encryption or decryption job.
 */
package lte.trunk.tapp.sdk.encrypt;

/**
 * 加解密处理结果回调接口
 */

public interface ISecCallback {
    void onResult(SecurityResult data);
}
