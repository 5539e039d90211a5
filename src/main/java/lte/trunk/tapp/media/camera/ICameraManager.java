package lte.trunk.tapp.media.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.concurrent.ConcurrentMap;

import lte.trunk.tapp.sdk.media.AutoFocusCallback;
import lte.trunk.tapp.sdk.media.AutoFocusMoveCallback;
import lte.trunk.tapp.sdk.media.Dimension;
import lte.trunk.tapp.sdk.media.Format;
import lte.trunk.tapp.sdk.media.PictureCallback;
import lte.trunk.tapp.sdk.media.ShutterCallback;
import lte.trunk.tapp.sdk.media.Size;
import lte.trunk.tapp.sdk.media.itf.ICameraErrorListener;

/**
 * Facade returned by CameraFactory.getCameraManager(). It combines the ICameraBase operations with
 * the native-only focus, metering and zoom-listener calls, plus per-camera-id queries.
 */
public interface ICameraManager{

    /**
     * IZoomChangeListener
     * 
     *
     */
    public interface IZoomChangeListener {
        /**
         * onZoomChange
         * 
         * @param zoomValue 缩放值
         * @param stopped 是否是平滑缩放停止的事件
         */
        void onZoomChange(int zoomValue, boolean stopped);
    }

    /**
     * 初始化Camera能力集合，主要初始化所有Camera的支持分辨率，主要用于Camera能力列表获取
     * 
     * @return boolean
     */
    boolean initCameraCapability();

    /**
     * 获取所有相机支持的格式列表
     * 
     * @return 相机ID到格式列表的映射
     */
    ConcurrentMap<Integer, List<Format>> getCameraCapability();
    
    /**
     * 获取指定相机支持的格式列表
     * 
     * @param index 索引
     * @return 格式列表
     */
    List<Format> getCameraCapability(int index);

    /**
     * 获取所有相机的ID
     * 
     * @return 列表
     */
    List<Integer> getAllCameras();

    /**
     * 相机ID是否已经被打开
     * 
     * @param cameraId 相机ID
     * @return true已经打开
     */
    boolean isCameraOpened(int cameraId);

    /**
     * open
     * 
     * @param cameraId 相机ID
     * @return 是否打开成功
     */
    int open(int cameraId);

    /**
     * release
     */
    void release();

    /**
     * setPreviewDisplay
     * 
     * @param holder holder
     * @return 成功是否
     */
    boolean setPreviewDisplay(SurfaceHolder holder);

    /**
     * setPreviewDisplay
     * 
     * @param surface surface
     * @return 成功是否
     */
    boolean setPreviewDisplay(Surface surface);

    /**
     * startPreview
     * 
     * @return 成功是否
     */
    boolean startPreview();

    /**
     * stopPreview
     * 
     * @return 成功是否
     */
    boolean stopPreview();

    /**
     * setPreviewSize
     * 
     * @param width width
     * @param height height
     * @return 结果
     */
    boolean setPreviewSize(int width, int height);

    /**
     * getPictureSize
     * 
     * @return 尺寸
     */
    Size getPictureSize();

    /**
     * setPictureSize
     * 
     * @param size size
     */
    boolean setPictureSize(Size size);

    /**
     * setFocusMode
     * 
     * @param mode mode
     * @return 是否设置成功
     */
    boolean setFocusMode(String mode);

    /**
     * setFocusAreas
     * 
     * @param narrow narrow
     * @return 是否设置成功
     */
    boolean setFocusAreas(List<Camera.Area> narrow);

    /**
     * Takes android.hardware.Camera.Area, like setFocusAreas, so it matches only the native
     * camera's types.
     */
    boolean setMeteringAreas(List<Camera.Area> wide);

    boolean cancelAutoFocus();

    boolean autoFocus(AutoFocusCallback autoLis);

    List<String> getSupportedFlashModes();

    String getFlashMode();

    boolean setFlashMode(String mode);

    String getWhiteBalance();

    boolean setWhiteBalance(String white);

    /**
     * getSupportFormat
     * 
     * @return 列表
     */
    List<Format> getSupportFormat();

    /**
     * transform
     * 
     * @param frame frame
     * @return 格式
     */
    Format transformFormat(String frame);

    /**
     * getSupportedPictureSizes
     * 
     * @return 列表
     */
    List<Size> getSupportedPictureSizes();

    /**
     * getSupportedWhiteBalance
     * 
     * @return 列表
     */
    List<String> getSupportedWhiteBalance();

    /**
     * getSupportedPreviewSizes
     * 
     * @return 列表
     */
    List<Size> getSupportedPreviewSizes();

    /**
     * getSupportedFocusModes
     * 
     * @return 列表
     */
    List<String> getSupportedFocusModes();

    /**
     * getFocusMode
     * 
     * @return 模式
     */
    String getFocusMode();

    /**
     * setDisplayOrientation
     * 
     * @param degree 角度
     * @return 是否设置成功
     */
    boolean setDisplayOrientation(int degree);
    
    /**
     * Unlike setDisplayOrientation, this takes a camera id and does not act on the open camera
     * alone.
     */
    int getDisplayOrientation(int cameraId);
    
    boolean setRotation(int rotation);
    
    int getVideoRotation(int cameraId);
    
    Object getCamera();
    
    Object getCameraWrapper();
    
    /**
     * Takes a Bundle and returns nothing, unlike ICameraBase.setParameters(Object), so callers
     * cannot see whether it was applied.
     */
    void setParameters(Bundle params);
    
    List<Size> getSupportedVideoSizes();
    
    List<Camera.Area> getFocusAreas();
    
    int getMaxNumFocusAreas();
    
    List<Camera.Area> getMeteringAreas();
    
    int getMaxNumMeteringAreas();
    
    boolean setAutoFocusMoveCallback(AutoFocusMoveCallback callback);

    /**
     * takePicture
     * 
     * @param degrees degrees
     * @param filePath filePath
     * @param shutterCallback shutterCallback
     * @param rawCallback rawCallback
     * @param jpegCallback jpegCallback
     */
    boolean takePicture(int degrees, String filePath, ShutterCallback shutterCallback, PictureCallback rawCallback,
            PictureCallback jpegCallback);

    /**
     * 获取缩放级别比值
     * 
     */
    List<Integer> getZoomRatios();

    /**
     * 设置缩放值
     * 
     */
    boolean setZoom(int value);

    /**
     * 设置缩放监听器
     * 
     */
    boolean setZoomChangeListener(IZoomChangeListener zoomChangeListener);

    /**
     * 获取缩放值
     * 
     */
    int getZoom();

    /**
     * 获取最大缩放值
     * 
     */
    int getMaxZoom();

    boolean isZoomSupported();

    /**
     * isSmoothZoomSupported
     * 
     * @return 是否支持
     */
    public boolean isSmoothZoomSupported();
    
    
    int getCameraOrientation();
    
    int getCameraType();
    
    /**
     * Asks per camera id, while ICameraBase.isPlatformSupportRotate() asks the open camera.
     */
    boolean getPlatformSupportRotate(int cameraId);
    
    List<Dimension> getRecordVideoSizes(int index);
    
    /**
     * Takes the camera id plus an exact width and height, so the answer can differ by preview
     * size.
     */
    boolean isPreviewSizeSupportRotate(int cameraId, int width, int height);
    
    boolean isCustomizeCamera();
    
    boolean enableShutterSound(boolean enabled);
    
    /**
     * Same listener type as ICameraBase.setCameraErrorListener, so it is set here for the open
     * camera.
     */
    void setCameraErrorListener(ICameraErrorListener cameraErrorListener);
}
