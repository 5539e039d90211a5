/*
 * Declares how callers obtain AES key strings and fixed cipher parameters, and whether a native
 * library was loaded.
 */
package lte.trunk.tapp.sdk.common;

public interface IAES
{
    /**
     * 是否加载了AES加密算法的so
     */
    public boolean hasNativeLib();

    /**
     * 获取AES密钥
     */
    public String getAESKey();

    /**
     * 128位的AES密钥
     */
    public String get128AESKey();

    /**
     * AES加密算法的固定参数，如KeyLen、Mode等
     */
    public String getALGORITHMPARA();
}
