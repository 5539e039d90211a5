/*
 * Declares the camera operations shared by the platform and extended camera backends. These cover
 * opening, locking and releasing, the preview surface and size, picture, focus, flash and
 * white-balance settings, zoom, capability queries and asynchronous picture capture. ICameraNative
 * and ICameraExt both extend it, so code written against this type can drive either backend. Most
 * setters return a boolean success flag. getCamera, getParameters and setParameters use untyped
 * Object, so the interface itself does not depend on either backend's camera or parameter class.
 */
package lte.trunk.tapp.media.camera;

import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

import lte.trunk.tapp.sdk.media.Format;
import lte.trunk.tapp.sdk.media.PictureCallback;
import lte.trunk.tapp.sdk.media.ShutterCallback;
import lte.trunk.tapp.sdk.media.Size;
import lte.trunk.tapp.sdk.media.itf.ICameraErrorListener;

public interface ICameraBase {

    int open(int cameraId);

    void lock();

    void unlock();

    void release();

    boolean setPreviewDisplay(SurfaceHolder holder) throws IOException;

    boolean setPreviewDisplay(Surface sur) throws IOException;

    boolean startPreview();

    boolean stopPreview();

    void addCallbackBuffer(byte[] callbackBuffer);

    /**
     * Takes Object so each backend can receive its own preview callback type; addCallbackBuffer
     * supplies the buffers to use with it.
     */
    void setPreviewCallbackWithBuffer(Object previewCallback);

    boolean setPreviewSize(int width, int height);

    Size getPictureSize();

    boolean setPictureSize(Size size);

    boolean setFocusMode(String mode);

    String getFlashMode();

    boolean setFlashMode(String mode);

    String getWhiteBalance();

    boolean setWhiteBalance(String white);

    List<Format> getSupportFormat();

    Format transformFormat(String frame);

    List<Size> getSupportedPictureSizes();

    List<String> getSupportedWhiteBalance();

    List<String> getSupportedFlashModes();

    List<Size> getSupportedPreviewSizes();

    List<String> getSupportedFocusModes();

    String getFocusMode();

    boolean setDisplayOrientation(int orientation);

    boolean setRotation(int rotation);

    /**
     * Returns the backend's own camera object untyped; callers must cast it to the class the
     * active implementation uses.
     */
    Object getCamera();
    
    Object getParameters();
    
    /**
     * The parameters object must be of the backend's own type, as obtained from getParameters.
     */
    boolean setParameters(Object parameters);
    
    List<Size> getSupportedVideoSizes();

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
     * 设置缩放值
     * 
     */
    boolean setZoom(int value);

    /**
     * 获取缩放值
     * 
     */
    int getZoom();

    /**
     * 获取缩放级别比值
     * 
     */
    List<Integer> getZoomRatios();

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

    /**
     * getCameraOrientation
     * 
     * @return 相机矫正角度
     */
    public int getCameraOrientation();
    
    int getCameraType();
    
    /**
     * 是否支持自定义摄像头
     */
    boolean isCustomizeCamera();
    
    boolean isPlatformSupportRotate();
    
    String getPlatformSupportRotateCameraSize();
    
    void setCameraErrorListener(ICameraErrorListener errorListener);
    
    boolean enableShutterSound(boolean enabled);
}
