package lte.trunk.ecomm.media.api;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;

import java.util.List;

import lte.trunk.ecomm.media.api.listener.AutoFocusCallbackAdaptor;
import lte.trunk.ecomm.media.api.listener.AutoFocusMoveCallbackAdaptor;
import lte.trunk.ecomm.media.api.listener.ICameraErrorAdaptor;
import lte.trunk.ecomm.media.api.listener.PictureCallbackAdaptor;
import lte.trunk.ecomm.media.api.listener.ShutterCallbackAdaptor;

/**
 * It is responsible for control all the camera operations. It could open
 * specify camera and release used camera resource. The client could get the
 * specify camera abilities via the interface.<br>
 *
 */
public interface IProxyCamera {
    /**
     * Opens the given camera.<br>
     *
     * @param cameraId
     *            the id of the camera.
     * @return with the interface invoking result value.
     */
    int open(int cameraId);

    /**
     * Release the camera object.<br>
     *
     * @return with the interface invoking result value. If return true, it
     *         indicated the release operation was success.
     */
    boolean release();

    /**
     * Detects the camera type if is customized camera.<br>
     * After use {@link IProxyCamera#open(int)} to open some camera successful,
     * we could detect the type of this camera using this method.<br>
     *
     * @return if it is customized camera, true will be return.
     * @deprecated Deprecate this method and use
     *             {@link IProxyCamera#getCameraType()} to replace it.
     */
    @Deprecated
    boolean isCustomizeCamera();

    /**
     * Get the type of current camera.<br>
     *
     * @return the integer which identify the type of current camera.
     */
    int getCameraType();

    /**
     * Sets the camera parameters.<br>
     *
     * @param params
     *            the parameters bundle.
     */
    void setParameters(Bundle params);

    /**
     * Enables or disables the camera's shutter sound.<br>
     *
     * @param enable
     *            if you want to enable camera's shutter sound, you could fill
     *            true, or you can fill false to disable it.
     * @return if the enabling operation is success, it would return true.
     */
    boolean enableShutterSound(boolean enable);

    /**
     * Sets preview sf.<br>
     *
     * @param surface
     *            the Surface object.
     * @return if the operation is success, it would return true.
     */
    boolean setPreviewDisplay(Surface surface);

    /**
     * Start the camera preview.<br>
     *
     * @return if the operation is success, it would return true.
     */
    boolean startPreview();

    /**
     * Stops the camera preview.<br>
     *
     * @return if the stop operation is finished, it would return true.
     */
    boolean stopPreview();

    /**
     * Take a picture via camera.<br>
     *
     * @param msgType
     *            the type of the picture.
     * @param focusMode
     *            the focus mode string.
     * @param shutter
     *            the shutter callback.
     * @param raw
     *            the raw callback.
     * @param jpeg
     *            the jpeg callback.
     * @return if the picture is taken success, it would return true.
     */
    boolean takePicture(int msgType, String focusMode,
            ShutterCallbackAdaptor shutter,
            PictureCallbackAdaptor raw, PictureCallbackAdaptor jpeg);

    /**
     * Get the max zoom.<br>
     *
     * @return the max zoom value.
     */
    int getMaxZoom();

    /**
     * Get the current zoom value.<br>
     *
     * @return the current zoom value.
     */
    int getZoom();

    /**
     * Set zoom.<br>
     *
     * @param value
     *            the zoom value pass to interface.
     * @return if the operation is success, true will be returned.
     */
    boolean setZoom(int value);

    /**
     * Register the callback to notify client camera error message.<br>
     *
     * @param listener
     *            the ICameraErrorAdaptor object, use to notify callback.
     */
    void setCameraErrorListener(ICameraErrorAdaptor listener);

    /**
     * Set the display orientation of this camera.<br>
     *
     * @param degrees
     *            the angle that the picture will be rotated clockwise.
     * @return whether the operation is success with the invoking interface.
     */
    boolean setDisplayOrientation(int degrees);

    /**
     * Gets the display orientation of the given camera.<br>
     *
     * @param cameraId
     *            the camera id.
     * @return the display orientation.
     */
    int getDisplayOrientation(int cameraId);

    /**
     * Sets auto focus move callback listener.<br>
     *
     * @param listener
     *            the listener with AutoFocusMoveCallbackAdaptor type.
     * @return if the operation is success, true will be returned.
     */
    boolean setAutoFocusMoveCallback(AutoFocusMoveCallbackAdaptor listener);

    /**
     * Get supported format the camera support.<br>
     * Before get the supported format, please make sure you have init the
     * camera's capability. You could use
     * {@link IProxyCamera#initCameraCapability()} to init it.<br>
     *
     * @return return the supported format.
     */
    List<Format> getSupportFormat();

    /**
     * Starts auto focus.<br>
     *
     * @param callback
     *            callback with AutoFocusCallbackAdaptor type.
     * @return if the operation is success, true will be returned.
     */
    boolean autoFocus(AutoFocusCallbackAdaptor callback);

    /**
     * Cancels auto focus.<br>
     *
     * @return if the operation is success, true will be returned.
     */
    boolean cancelAutoFocus();

    /**
     * Get the focus areas configured to camera.<br>
     *
     * @return the focus areas information list.
     */
    List<Camera.Area> getFocusAreas();

    /**
     * Get the max count of focus areas that could be configured.<br>
     *
     * @return the max count of areas that could be configured.
     */
    int getMaxNumFocusAreas();

    /**
     * Applies a focus areas list to the camera.<br>
     *
     * @param focusAreas
     *            the focus areas to apply to the camera.
     * @return if the operation is success, true will be returned.
     */
    boolean setFocusAreas(List<Camera.Area> focusAreas);

    /**
     * Get the metering areas configured to camera.<br>
     *
     * @return the metering areas information list.
     */
    List<Camera.Area> getMeteringAreas();

    /**
     * Get the max count of metering areas that could be configured.<br>
     *
     * @return the max count of areas that could be configured.
     */
    int getMaxNumMeteringAreas();

    /**
     * Applies a metering areas list to the camera.<br>
     *
     * @param focusAreas
     *            the metering areas to apply to the camera.
     * @return if the operation is success, true will be returned.
     */
    boolean setMeteringAreas(List<Camera.Area> focusAreas);

    /**
     * Get the list of supported camera white balance modes.<br>
     *
     * @return the list of supported camera white balance modes.
     */
    List<String> getSupportedWhiteBalance();

    /**
     * Gets the current white balance setting.<br>
     *
     * @return the current white balance.
     */
    String getWhiteBalance();

    /**
     * Sets the white balance.<br>
     *
     * @param value
     *            the white balance value pass to interface.
     * @return if the operation is success, true will be returned.
     */
    boolean setWhiteBalance(String value);

    /**
     * Returns the list which contains the zoom ratios for zoom values.<br>
     *
     * @return the list which contains the zoom ratios for zoom values
     *         that the camera supports.
     */
    List<Integer> getZoomRatios();

    /**
     * Check whether the camera support smooth zoom.<br>
     *
     * @return if smooth zoom was supported, true will be returned.
     */
    boolean isSmoothZoomSupported();

    /**
     * Check whether the camera support zoom.<br>
     *
     * @return if zoom was supported, true will be returned.
     */
    boolean isZoomSupported();

    /**
     * Gets the current picture size.<br>
     *
     * @return the current picture size.
     */
    Size getPictureSize();

    /**
     * Sets the dimensions for pictures.<br>
     *
     * @param width
     *            the width of the picture size.
     * @param height
     *            the height of the picture size.
     * @return if the operation is success, this method will return true, or it
     *         will return false.
     */
    boolean setPictureSize(int width, int height);

    /**
     * Gets the supported picture sizes.<br>
     *
     * @return a list of supported picture sizes.
     */
    List<Size> getSupportedPictureSizes();

    /**
     * Sets flash mode.<br>
     *
     * @param value
     *            the flash mode value pass to interface.
     * @return if the operation is success, true will be returned.
     */
    boolean setFlashMode(String value);

    /**
     * Get supported {@link Format} list.<br>
     *
     * @param cameraId
     *                 camera id
     * @return the supported format list
     */
    List<Format> getCameraCapability(int cameraId);

    /**
     * Initialize camera capability.<br>
     *
     * @return if success, it would return true;else return false
     */
    boolean initCameraCapability();

    /**
     * Check the camera state: opened/closed.<br>
     *
     * @param cameraId
     *                 camera id
     * @return if opened, it would return true;else return false
     */
    boolean isCameraOpened(int cameraId);

    /**
     * Transforms the given format key into a format.
     *
     * @param key
     *            the format key.
     * @return return with the format.
     */
    Format transformFormat(String key);

    /**
     * Get the supported video sizes of the camera.
     *
     * @return return with the supported video sizes.
     */
    List<Size> getSupportedVideoSizes();

    /**
     * Get the idList of all the cameras in the environment.
     *
     * @return return with all the cameras list in the environment.
     */
    List<Integer> getAllCameras();

    /**
     * Get the record sizes with direction supported by specific camera id in
     * this environment.
     *
     * @param cameraId
     *            the camera id as mentioned above.
     * @return return the record sizes supported by the given camera id.
     */
    List<Dimension> getRecordVideoSizes(int cameraId);

    /**
     * Checks whether the platform supports rotation for the given camera.
     *
     * @param cameraId
     *            the given camera id.
     * @return true if rotation is supported.
     */
    boolean getPlatformSupportRotate(int cameraId);

    /**
     * Gets the angle that the captured video is rotated.
     *
     * @param cameraOrientation
     *            the camera orientation.
     * @return the angle that the captured image will be clockwise rotated.
     */
    int getVideoRotation(int cameraOrientation);

    /**
     * Checks whether the preview size supports rotation or not.
     *
     * @param previewWidth
     *            the width of the camera preview.
     * @param previewHeight
     *            the height of the camera preview.
     * @param videoRotation
     *            the camera video-capturing rotation.
     * @return true for supporting, false for not supporting.
     */
    boolean isPreviewSizeSupportRotate(int previewWidth, int previewHeight, int videoRotation);

    /**
     * Gets the current auto-focus mode setting.
     *
     * @return current auto-focus mode.
     */
    String getFocusMode();

    /**
     * Sets the camera auto-focus mode.
     *
     * @param value
     *            the focus mode value.
     * @return return with the result of setting autofocus mode.
     */
    boolean setFocusMode(String value);

    /**
     * Set the camera preview size that the imager platform supported.
     *
     * @param width
     *            the width of the camera preview.
     * @param height
     *            the height of the camera preview.
     * @return return with result of setting preview size.
     */
    boolean setPreviewSize(int width, int height);

    /**
     * Sets the rotation angle.
     *
     * @param rotation
     *            the angle that the captured image should be clockwise rotated.
     * @return return with result of setting rotation angle.
     */
    boolean setRotation(int rotation);

    /**
     * Get the supported preview sizes of the camera.
     *
     * @return return with the list of supported preview sizes.
     */
    List<Size> getSupportedPreviewSizes();

    /**
     * Get the current flash mode setting.
     *
     * @return return the current flash mode.
     */
    String getFlashMode();

    /**
     * Get the list of supported flash modes.
     *
     * @return return with the list of supported flash modes.
     */
    List<String> getSupportedFlashModes();

    /**
     * Get the list of supported focus modes.
     *
     * @return return with the list of supported focus modes.
     */
    List<String> getSupportedFocusModes();
}
