package lte.trunk.tapp.media.encryption.card;

import android.os.Bundle;

import lte.trunk.tapp.media.encryption.core.ICryptoInterface;

/**
 * 卡加密接口
 */
public interface ICardCryptoInterface extends ICryptoInterface {
    /**
     * 设置密钥
     *
     * @param keyInfo 必选，密钥信息
     * @return 平台返回值
     */
    int setKey(Bundle keyInfo);

    /**
     * 设置错误密钥
     *
     * @param errInfo 必选，错误密钥
     * @return 平台返回值
     */
    int setErrKey(String errInfo);

    /**
     * 获取加密会话密钥请求
     *
     * @param reqInfo 必选，密钥请求信息
     * @return 密钥请求结果
     */
    Bundle getCallKeyReq(Bundle reqInfo);

    /**
     * 设置硬加密模块加密模式，主要用于在创建时先不去创建硬加密
     * 而在后期判断是否满足创建条件再去创建
     *
     * @param encryptMode, 加密模式VIDEO 或者AUDIO
     */

    void setEncryptMode(int encryptMode);

}
