/*
 * Declares the camera operations a client drives through a proxy. These are opening and releasing
 * a camera by type; querying capabilities, supported sizes, modes and zoom; setting preview,
 * picture, focus, metering, flash, white balance, rotation and zoom; and running preview,
 * autofocus and picture capture. Most setters and actions report success as a boolean. The
 * autofocus, focus-move and error callbacks take the binder stub adaptors of this package.
 */
package lte.trunk.tapp.sdk.media;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;

import java.util.List;

public interface IProxyCamera {
    List<Format> getCameraCapability(int cameraType);

    int getCameraType();

    int getDisplayOrientation(int cameraType);

    String getFlashMode();

    List<Camera.Area> getFocusAreas();

    String getFocusMode();

    int getMaxNumFocusAreas();

    int getMaxNumMeteringAreas();

    int getMaxZoom();

    List<Camera.Area> getMeteringAreas();

    Size getPictureSize();

    boolean getPlatformSupportRotate(int cameraType);

    /**
     * Returns Dimension rather than Size, so each video size also carries a direction.
     */
    List<Dimension> getRecordVideoSizes(int cameraType);

    List<Format> getSupportFormat();

    List<String> getSupportedFlashModes();

    List<String> getSupportedFocusModes();

    List<Size> getSupportedPictureSizes();

    List<Size> getSupportedPreviewSizes();

    List<Size> getSupportedVideoSizes();

    List<String> getSupportedWhiteBalance();

    int getVideoRotation(int orientation);

    String getWhiteBalance();

    int getZoom();

    List<Integer> getZoomRatios();

    boolean isSmoothZoomSupported();

    boolean isZoomSupported();

    Format transformFormat(String format);

    int open(int cameraType);

    boolean release();

    boolean autoFocus(AutoFocusCallbackAdaptor callback);

    boolean cancelAutoFocus();

    boolean enableShutterSound(boolean enabled);

    List<Integer> getAllCameras();

    boolean initCameraCapability();

    boolean isCameraOpened(int cameraType);

    @Deprecated
    boolean isCustomizeCamera();

    /**
     * Asks about rotation support for one specific preview width and height, unlike
     * getPlatformSupportRotate, which takes only the camera type.
     */
    boolean isPreviewSizeSupportRotate(int cameraType, int width, int height);

    boolean setAutoFocusMoveCallback(AutoFocusMoveCallbackAdaptor callback);

    /**
     * Returns nothing, unlike setAutoFocusMoveCallback, so a failed registration cannot show up in
     * a return value.
     */
    void setCameraErrorListener(ICameraErrorAdaptor listener);

    boolean setDisplayOrientation(int degrees);

    boolean setFlashMode(String mode);

    boolean setFocusAreas(List<Camera.Area> areas);

    boolean setFocusMode(String mode);

    boolean setMeteringAreas(List<Camera.Area> areas);

    void setParameters(Bundle params);

    boolean setPictureSize(int width, int height);

    boolean setPreviewDisplay(Surface surface);

    boolean setPreviewSize(int width, int height);

    boolean setRotation(int rotation);

    boolean setWhiteBalance(String value);

    boolean setZoom(int value);

    boolean startPreview();

    boolean stopPreview();

    /**
     * Receives a camera type and file path along with three callbacks: a shutter callback, then
     * raw and JPEG picture callbacks of the same adaptor type.
     */
    boolean takePicture(int cameraType, String path, ShutterCallbackAdaptor shutterCallback, PictureCallbackAdaptor rawCallback, PictureCallbackAdaptor jpegCallback);
}
