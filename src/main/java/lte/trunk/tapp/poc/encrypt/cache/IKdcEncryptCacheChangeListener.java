package lte.trunk.tapp.poc.encrypt.cache;

/**
 * 监听缓存中数据是否发生变化
 *
 */
public interface IKdcEncryptCacheChangeListener {


    /**
     * 加密状态改变
     * @param encryptState 改变后的加密状态
     */
    void onEncryptStateChange(int encryptState);

    /**
     * 请求密钥发生变化
     */
    void onReqKeyChange();
}
