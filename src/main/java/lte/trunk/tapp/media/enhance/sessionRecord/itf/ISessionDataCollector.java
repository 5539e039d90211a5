package lte.trunk.tapp.media.enhance.sessionRecord.itf;

import lte.trunk.tapp.sdk.media.api.SessionDataListener;

/**
 * 数据采集接口，用于归一库底层注册数据回调
 */
public interface ISessionDataCollector {
    /**
     * 设置回调实例和本端用户ID
     * @param listener 录制库提供的回调实现类
     * @param localUserId 本端用户ID
     */
    void setSessionDataListener(SessionDataListener listener, long localUserId);

    /**
     * 获取播放音频数据回调监听类
     * @return 数据回调类
     */
    ISessionPlaybackListener getPlaybackListener();
}
