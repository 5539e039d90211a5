package lte.trunk.ecomm.frmlib.commandinterface.bean;

/**
 * 摄像源描述的实体的克隆接口
 *
 */
public interface AtVideoSourceInfo extends Cloneable {
    /**
     * 获取视频源ID
     *
     * @return 视频源ID
     */
    String getVideoSourceId();

    /**
     * 设置视频源ID
     *
     * @param videoSourceId 视频源ID
     */
    void setVideoSourceId(String videoSourceId);

    /**
     * 获取视频源名称
     *
     * @return 视频源名称
     */
    String getVideoSourceName();

    /**
     * 设置视频源名称
     *
     * @param videoSourceName 视频源名称
     */
    void setVideoSourceName(String videoSourceName);

    /**
     * 手机本地的视频源描述实体的克隆
     *
     * @return 视频源描述实体
     */
    AtVideoSourceInfo clone() throws CloneNotSupportedException;
}
