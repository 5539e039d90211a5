package lte.trunk.tapp.media.streaming.hw;

/**
 * Name Codec设置和获取。 <br>
 */

public interface ICodecManager {
    /**
     * <p>
     * Description: 设置硬件Codec name
     * </p>
     * 
     * @param mime 类型，是视频还是音频
     * @param codecName codec名字
     * @param width 宽
     * @param height 高
     * @param colorFormat 颜色格式
     * @param bitRate 码率
     * @return true : 设置成功 ， false 设置失败
     */
    boolean setCodecName(String mime, String codecName, int width, int height, int colorFormat, int bitRate);

    /**
     * <p>
     * Description: 获取硬件Codec name
     * </p>
     * 
     * @param mime 类型，是视频还是音频
     * @param width 宽
     * @param height 高
     * @param colorFormat 颜色格式
     * @param bitRate 码率
     * @return hw 存在对应数据，返回对应的codecName , 不存在 ，返回null
     */
    String getCodecName(String mime, int width, int height, int colorFormat, int bitRate);
}
