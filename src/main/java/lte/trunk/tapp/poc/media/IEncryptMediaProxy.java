package lte.trunk.tapp.poc.media;

import android.os.Bundle;

/**
 * 用于加密功能，提供给PocService的接口

 */
public interface IEncryptMediaProxy
{
    /**
     * 用于请求加密密钥信息
     *
     * @param bundle the bundle of request
     * @return the crypto info
     */
    Bundle getCryptoInfo(Bundle bundle);

    /**
     * 设置密钥信息到MS
     * @param bundle the bundle of crypto info
     * @return set result of the cryto info
     */
    boolean setCryptoInfo(Bundle bundle);

    /**
     * 清除PLT加密会话
     */
    void clearPltCryptoSession();

    /**
     * Enable or disable the RTP payload ciphering procedure.
     *
     * @param enable : indicate whether need to enable or disable.
     * @param encryptMode : the encrypt mode
     */
    void setEncryptSwitch(boolean enable, int encryptMode);

    /**
     * 设置舒适音使能开关
     * @param flag 是否使能舒适音
     */
    void setAudioComfortSwitch(boolean flag);
}
