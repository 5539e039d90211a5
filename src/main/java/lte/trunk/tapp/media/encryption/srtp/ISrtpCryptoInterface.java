package lte.trunk.tapp.media.encryption.srtp;

import android.os.Bundle;

import lte.trunk.tapp.media.encryption.core.ICryptoInterface;

/**
 * srtp加解密接口
 * 
 */
public interface ISrtpCryptoInterface extends ICryptoInterface
{
    
    /**
     * 添加一个加密策略
     * @param isAudio true：音频；false：视频；
     * @param isLocal true：发送端加密策略；false：接收端解密策略；
     * @param cryptoInfo 通过bundle传入的srtp加密信息
     * @return true：添加成功；false：添加失败；
     */
    boolean addACryptoPolicy(boolean isAudio, boolean isLocal, Bundle cryptoInfo);
    
    /**
     * 清理所有已经添加的加密策略
     */
    void clearAllPolicies();
    
}
