package lte.trunk.tapp.media.enhance.sessionRecord.itf;

/**
 * 待播放音频PCM回调接口
 */
public interface ISessionPlaybackListener {

    /**
     * 上行待播放PCM数据回调
     * @param isUplink true，上行数据，false，下行
     * @param data PCM数据
     * @param userId 说话人ID
     * @param time 播放的时刻
     */
    void onGetUplinkPcm(boolean isUplink, byte[] data, int userId, long time);

    /**
     * 下行待播放PCM数据回调
     * @param isUplink true，上行数据，false，下行
     * @param data PCM数据
     * @param userId 说话人ID
     * @param time 播放的时刻
     */
    void onGetDownlinkPcm(boolean isUplink, byte[] data, int userId, long time);
}
