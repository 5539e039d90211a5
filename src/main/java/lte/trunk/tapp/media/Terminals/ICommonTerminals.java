package lte.trunk.tapp.media.Terminals;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.media.streaming.video.VideoQuality;
import lte.trunk.tapp.sdk.media.Dimension;
import lte.trunk.tapp.sdk.media.Format;
import lte.trunk.tapp.sdk.media.Size;

/**
 * Camera preview, recording, rotation and encoding parameters for the terminal. The shared
 * instance is obtained from TerminalManager.getCommonTerminals().
 */
public interface ICommonTerminals {

    /**
     * @description 设置指定设备的视频预览能力
     */
    Boolean setCameraPreviewCapability(int cameraId, List<Format> formats);

    /**
     * @description 删除指定设备的视频预览能力
     */
    Boolean deleteCameraPreviewCapability(int cameraId);

    /**
     * @description 获取设备类型视频输出能力
     */
    ConcurrentHashMap<Integer, List<Format>> getCameraPreviewCapability();

    /**
     * @description 获取指定设备类型支持的预览能力
     */
    List<Format> getCameraPreviewCapability(int cameraId);

    /**
     * @description 设置IsNeedSpecialHandle
     */
    void setIsNeedSpecialHandle(boolean needSpecialHandle);

    /**
     * @description 获取是否需要转换
     */
    boolean getIsNeedConvert();

    /**
     * @description 获取相机对应的视频录制分辨率列表
     */
    public List<Dimension> getRecordVideoDimension(int cameraId);

    /**
     * @description 设置录制时视频方向
     */
    boolean setRecordingDirection(int direction);

    /**
     * @description 设置终端方向
     */
    boolean setTerminalDirection(int direction);

    /**
     * @description 更新摄像头旋转角度
     */
    boolean updateRotationPara();

    /**
     * @description 清除摄像头大小记录
     */
    boolean clearSizes();

    /**
     * @description 保存平台支持旋转度数之后的视频分辨率列表
     */
    void storePlatformSupportRotateSize(int cameraId, String rotateSize);

    /**
     * @return 分辨率是否合法
     * @description 检验指定分辨率是否在支持的分辨率列表中
     */
    boolean isPreviewSizeSupportRotate(int width, int height, int degreeRotate);

    /**
     * @return 是否支持USB摄像头
     * @description 获取并缓存是否支持USB摄像头
     */
    boolean updateSupportUSBCamera(boolean isSupportUSBCamera);

    /**
     * @description 保存照相机支持的分辨率
     */
    void storeSupportResolution(List<Size> formats, int cameraId);

    /**
     * @description 获取照相机支持的分辨率
     */
    ConcurrentHashMap<String, Format> getSupportResolutions();

    /**
     * @return the cameraVideoQuality
     */
    VideoQuality getCameraVideoQuality();

    /**
     * @return the recorderVideoQuality
     */
    VideoQuality getRecorderVideoQuality();

    /**
     * @description 获取平台旋转状态
     */
    boolean getPlatformDegreeRotateStatus();

    /**
     * @description 设置平台旋转状态
     */
    void setPlatformDegreeRotateStatus(boolean platformDegreeRotate);

    /**
     * @description 平台返回角度值
     */
    int getPlatformRotateDegree();

    /**
     * @description 设置当前相机的显示方向
     */
    int setDisplayOrientation(int cameraId);

    /**
     * @description 获取当前相机的显示效果旋转角度
     */
    int getDisplayOrientation();

    /**
     * @description 获取当前相机的编码视频旋转角度
     */
    int getVideoRotation(int cameraId);

    /**
     * @description 获取当前使用哪种方式进行视频旋转，软件 or 硬件
     */
    int getSoftwareRotateType();

    /**
     * @description 获取当前平台摄像头的旋转角度
     */
    int getCameraOrientation();

    /**
     * @description 获取当前平台相机显示效果的角度
     */
    int getDisplayOrientation(int cameraId);

    /**
     * @description 清除 RecorderVideoQuality
     */
    void clearRecorderVideoQuality();

    /**
     * @description 获取平台支持的预览格式
     */
    List<Integer> getSupportedPreviewFormat();

    /**
     * @description 获取当前预览格式
     */
    int getPreviewFormat();

    /**
     * @return true ， false
     * @description 判断预览格式是否支持
     */
    boolean isPreviewFormatSupport(int previewFormat);

    /**
     * @param previewWidth
     * @param previewHeight
     * @return true ， false
     * @description 设置Camera Preview Size
     */
    boolean setCameraPreviewSize(int previewWidth, int previewHeight);

    /**
     * @description 获取支持的预览分辨率列表
     */
    List<Size> getSupportedPreviewSizeListAPI();

    /**
     * @param previewWidth
     * @param previewHeight
     * @return true ， false
     * @description 设置RecorderVideoSize Size
     */
    boolean setRecorderVideoSize(int previewWidth, int previewHeight);

    /**
     * @return true ， false
     * @description 设置视频编码码率
     */
    boolean setVideoEncodingBitRate(int videoEncodingBitRate);

    /**
     * @return true ， false
     * @description 设置SupportedEncodingFormats
     */
    boolean setSupportedEncodingFormats(int[] encodingFormats);

    /**
     * @description 获取当前编码格式
     */
    int getEncodingFormat();

    /**
     * @description 获取SupportedEncodingFormats
     */
    List<Integer> getSupportedEncodingFormats();

    /**
     * @description 判断编码格式是否支持
     */
    boolean isEncodingFormatSupport(int encodingFormat);

    void printAllParas();

    void printSupportedResolution(int cameraId);

    void printAllCapability();

    /**
     * @description 重置Capability
     */
    void resetCapability();
}
