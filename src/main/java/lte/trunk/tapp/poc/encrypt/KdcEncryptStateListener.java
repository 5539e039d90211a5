package lte.trunk.tapp.poc.encrypt;

/**
 * 接口类 KdcEncryptState
 * 定义接口类为终端加密状态变化时通知业务模块
 */

public interface KdcEncryptStateListener {
    /**
     * 此回调函数为获取加密状态的回调函数<br> 
     * <p>
     * 当终端加密状态变化后,将会通过此回调函数通知业务模块相应的状态
     * 
     * @param newStatus
     *            （终端新的加密状态）<br>
     *           0:终端加密不能用<br>
     *           1:终端加密可用<br>
     */
    public void onKdcEncryptStateChange(int newStatus);


    /**
     * 此回调函数为通知业务模块需要更新的回调函数<br>
     * 表明本地的密钥有变化请业务模块拉取最新的状态
     */
    public void onKdcGroupOrReqKeyChange();

}
