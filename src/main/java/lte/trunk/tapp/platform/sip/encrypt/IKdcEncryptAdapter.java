package lte.trunk.tapp.platform.sip.encrypt;

/**
 * KDC加密接口
 *
 */
public interface IKdcEncryptAdapter
{
    /**
     * 加密卡是否可用
     */
    boolean isAvailable();
}
