/*
 * Exposes camera control to remote callers through a Binder stub by relaying each request to the
 * camera manager. Every public method calls RuntimeEnv.checkPermission with the MEDIA_MANAGER
 * permission before it touches the manager. The manager is fetched again from
 * CameraFactory.getCameraManager() on each call, and this class keeps no state besides TAG. Most
 * methods pass their arguments and results through unchanged. A few adapt types across the
 * boundary: integer lists become int arrays, the SDK Area and android.hardware.Camera.Area are
 * converted both ways, and a width and height pair becomes a Size.
 */
package lte.trunk.tapp.media.service;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.media.camera.CameraFactory;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.media.Area;
import lte.trunk.tapp.sdk.media.AutoFocusCallback;
import lte.trunk.tapp.sdk.media.AutoFocusMoveCallback;
import lte.trunk.tapp.sdk.media.Dimension;
import lte.trunk.tapp.sdk.media.Format;
import lte.trunk.tapp.sdk.media.PictureCallback;
import lte.trunk.tapp.sdk.media.ShutterCallback;
import lte.trunk.tapp.sdk.media.Size;
import lte.trunk.tapp.sdk.media.itf.ICameraErrorListener;
import lte.trunk.tapp.sdk.media.itf.ICameraOperation;

/**
 * Holds no per-call or per-caller state. Any rules about call order, such as opening a camera
 * before starting a preview, and any concurrency rules belong to the manager returned by
 * CameraFactory, not to this class.
 */
public class BinderCameraOperation extends ICameraOperation.Stub {

    /**
     * Serves both as the log tag and as the first argument of every permission check, so renaming
     * it changes what those checks receive.
     */
    private static final String TAG = "BinderCameraOperation";

    @Override
    public boolean cancelAutoFocus() throws RemoteException {
        // The permission name is written out literally in every method. Renaming the permission
        // means editing each checkPermission call, and a method that misses the edit will check a
        // different name from the rest.
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "cancelAutoFocus");
        // Returns the manager's boolean unchanged. This layer neither interprets nor logs what
        // false means.
        return CameraFactory.getCameraManager().cancelAutoFocus();
    }

    @Override
    public List<String> getSupportedFlashModes() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getSupportedFlashModes");
        return CameraFactory.getCameraManager().getSupportedFlashModes();
    }

    @Override
    public List<String> getSupportedWhiteBalance() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getSupportedWhiteBalance");
        return CameraFactory.getCameraManager().getSupportedWhiteBalance();
    }

    @Override
    public boolean isCustomizeCamera() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "isCustomizeCamera");
        return CameraFactory.getCameraManager().isCustomizeCamera();
    }

    @Override
    public boolean isSmoothZoomSupported() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "isSmoothZoomSupported");
        return CameraFactory.getCameraManager().isSmoothZoomSupported();
    }

    @Override
    public boolean isZoomSupported() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "isZoomSupported");
        return CameraFactory.getCameraManager().isZoomSupported();
    }

    @Override
    public boolean setFlashMode(String value) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "setFlashMode");
        return CameraFactory.getCameraManager().setFlashMode(value);
    }

    @Override
    public boolean setFocusMode(String value) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "setFocusMode");
        return CameraFactory.getCameraManager().setFocusMode(value);
    }

    @Override
    public boolean setRotation(int rotation) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "setRotation");
        // Takes the rotation value as given, with no range or multiple-of-90 check here.
        // Validation, if any, happens in the manager.
        return CameraFactory.getCameraManager().setRotation(rotation);
    }

    @Override
    public boolean setDisplayOrientation(int degrees) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "setDisplayOrientation");
        // Like setRotation, forwards the degrees untouched. The two setters reach different
        // manager methods, so changing one does not affect the other.
        return CameraFactory.getCameraManager().setDisplayOrientation(degrees);
    }

    @Override
    public boolean setWhiteBalance(String value) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "setWhiteBalance");
        return CameraFactory.getCameraManager().setWhiteBalance(value);
    }

    @Override
    public boolean setZoom(int value) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "setZoom");
        return CameraFactory.getCameraManager().setZoom(value);
    }

    @Override
    public int getDisplayOrientation(int direction) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getDisplayOrientation");
        // The direction argument goes straight to the manager, and the int result comes straight
        // back. This method does no orientation arithmetic of its own.
        return CameraFactory.getCameraManager().getDisplayOrientation(direction);
    }

    @Override
    public int getVideoRotation(int direction) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getVideoRotation");
        return CameraFactory.getCameraManager().getVideoRotation(direction);
    }

    @Override
    public int[] getZoomRatios() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getZoomRatios");
        // The manager returns a List<Integer>, but this interface method must return int[], so the
        // list is copied element by element.
        List<Integer> zoomRatios = CameraFactory.getCameraManager().getZoomRatios();
        // Keeps the difference between null and empty. A null list becomes a null array, while an
        // empty list falls through and becomes a zero-length array.
        if (zoomRatios == null) {
            return null;
        }
        int count = zoomRatios.size();
        int[] arrZoom = new int[count];
        for (int i = 0; i < count; i++) {
            // Auto-unboxing happens here, so a null element in the manager's list would throw a
            // NullPointerException. For example, the list [100, 150, 200] gives int[]{100, 150,
            // 200}, in the same order.
            arrZoom[i] = zoomRatios.get(i);
        }
        return arrZoom;
    }

    @Override
    public List<Area> getFocusAreas() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getFocusAreas");
        // The manager works with android.hardware.Camera.Area, which the SDK interface does not
        // expose. The list is converted to the SDK Area type before it is returned, and a null
        // list stays null.
        List<Camera.Area> cameraAreas = CameraFactory.getCameraManager().getFocusAreas();
        return convertCameraAreas(cameraAreas);
    }

    @Override
    public List<Area> getMeteringAreas() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getMeteringAreas");
        // Same conversion as getFocusAreas, applied to the metering areas.
        List<Camera.Area> cameraAreas = CameraFactory.getCameraManager().getMeteringAreas();
        return convertCameraAreas(cameraAreas);
    }

    @Override
    public boolean setFocusAreas(List<Area> mediaAreas) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "setFocusAreas");
        // The conversion runs after the permission check. A null argument becomes null and is
        // still passed to the manager, which decides what a null area list means.
        List<Camera.Area> cameraAreas = convertMediaAreas(mediaAreas);
        return CameraFactory.getCameraManager().setFocusAreas(cameraAreas);
    }

    @Override
    public boolean setMeteringAreas(List<Area> mediaAreas) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "setMeteringAreas");
        // Mirrors setFocusAreas. The converted list, or null, goes to the manager's
        // setMeteringAreas.
        List<Camera.Area> cameraAreas = convertMediaAreas(mediaAreas);
        return CameraFactory.getCameraManager().setMeteringAreas(cameraAreas);
    }

    /**
     * Builds a new list of Camera.Area from SDK Area values, in the same order and the same size.
     * Each entry copies only rect and weight, and no rectangle bounds or weight range is checked
     * here. A null list is logged and returned as null, and a null element inside the list causes
     * a NullPointerException when its rect is read.
     */
    private List<Camera.Area> convertMediaAreas(List<Area> mediaAreas) {
        if (mediaAreas == null) {
            MediaLog.e(TAG, "convertMediaAreas, mediaAreas null");
            return null;
        }

        // The list is created with the input's size as its capacity, since exactly one output
        // entry is added per input entry.
        List<Camera.Area> cameraAreas = new ArrayList<Camera.Area>(mediaAreas.size());
        for (Area mediaArea : mediaAreas) {
            cameraAreas.add(new Camera.Area(mediaArea.rect, mediaArea.weight));
        }
        return cameraAreas;
    }

    /**
     * The reverse of convertMediaAreas: turns Camera.Area values into SDK Area values, field by
     * field and in order. It treats null the same way: a null list is logged and returned as null,
     * and a null element fails when its rect is read.
     */
    private List<Area> convertCameraAreas(List<Camera.Area> cameraAreas) {
        if (cameraAreas == null) {
            MediaLog.e(TAG, "convertCameraAreas, cameraAreas null");
            return null;
        }

        List<Area> mediaAreas = new ArrayList<Area>(cameraAreas.size());
        for (Camera.Area cameraArea : cameraAreas) {
            mediaAreas.add(new Area(cameraArea.rect, cameraArea.weight));
        }
        return mediaAreas;
    }

    @Override
    public int open(int cameraType) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "open");
        // Returns the manager's int result without mapping it. Callers must read that value by the
        // manager's own convention.
        return CameraFactory.getCameraManager().open(cameraType);
    }

    @Override
    public boolean release() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "release");
        // The manager's release call returns nothing that is used here. This method reports true
        // whenever the permission check returns and the release call does not throw.
        CameraFactory.getCameraManager().release();
        return true;
    }

    @Override
    public int getCameraType() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getCameraType");
        return CameraFactory.getCameraManager().getCameraType();
    }

    @Override
    public List<Format> getSupportFormat() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getSupportFormat");
        // Returns the manager's list object as is. Unlike the area methods, Format needs no
        // conversion because it is already an SDK type.
        return CameraFactory.getCameraManager().getSupportFormat();
    }

    @Override
    public Format transformFormat(String encode) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "transformFormat");
        // The encode string goes to the manager untouched. Any lookup or parsing of it happens
        // there.
        return CameraFactory.getCameraManager().transformFormat(encode);
    }


    /**
     *
     * [简要描述功能]:设置预览界面Surface<br/>
     *
     * @param surface 预览界面Surface
     */
    @Override
    public void setPreviewDisplay(Surface surface) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "setPreviewDisplay");
        // The Surface received over Binder is handed directly to the manager. This layer holds no
        // reference to it.
        CameraFactory.getCameraManager().setPreviewDisplay(surface);
    }

    @Override
    public void setCameraErrorListener(ICameraErrorListener callback) throws RemoteException {
        // Logs before the permission check and records only whether a listener was supplied, not
        // the listener itself. A null callback is still forwarded to the manager.
        MediaLog.i(TAG, "setCameraErrorListener, listener: " + ((callback == null)?"invalid":"valid"));
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "setCameraErrorListener");
        CameraFactory.getCameraManager().setCameraErrorListener(callback);
    }

    @Override
    public List<Size> getSupportedPreviewSizes() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getSupportedPreviewSizes");
        return CameraFactory.getCameraManager().getSupportedPreviewSizes();
    }

    @Override
    public List<Dimension> getRecordVideoSizes(int cameraType) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getRecordVideoSizes");
        // Takes a camera type explicitly, unlike getSupportedVideoSizes, which has no argument and
        // relies on the manager's current state.
        return CameraFactory.getCameraManager().getRecordVideoSizes(cameraType);
    }

    @Override
    public List<Size> getSupportedVideoSizes() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getSupportedVideoSizes");
        return CameraFactory.getCameraManager().getSupportedVideoSizes();
    }

    @Override
    public boolean setPreviewSize(int width, int height) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "setPreviewSize");
        // Width and height are passed as two separate ints here. By contrast, setPictureSize wraps
        // them in a Size first.
        return CameraFactory.getCameraManager().setPreviewSize(width, height);
    }

    @Override
    public boolean startPreview() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "startPreview");
        // Starts the preview through the manager. Any needed earlier steps, such as open or
        // setPreviewDisplay, are not checked at this layer.
        return CameraFactory.getCameraManager().startPreview();
    }

    @Override
    public boolean stopPreview() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "stopPreview");
        return CameraFactory.getCameraManager().stopPreview();
    }

    @Override
    public List<Size> getSupportedPictureSizes() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getSupportedPictureSizes");
        return CameraFactory.getCameraManager().getSupportedPictureSizes();
    }

    @Override
    public boolean setPictureSize(int width, int height) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "setPictureSize");
        // Builds a new Size from the two ints, for example (1920, 1080) becomes new Size(1920,
        // 1080), because the manager's setter takes a Size, not separate values.
        return CameraFactory.getCameraManager().setPictureSize(new Size(width, height));
    }

    @Override
    public boolean takePicture(int degrees, String filePath, ShutterCallback shutter, PictureCallback raw,
            PictureCallback jpeg) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "takePicture");
        // The degrees, file path and all three callbacks go to the manager unchanged. Whether any
        // callback may be null is decided there.
        return CameraFactory.getCameraManager().takePicture(degrees, filePath, shutter, raw, jpeg);
    }

    @Override
    public Size getPictureSize() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getPictureSize");
        return CameraFactory.getCameraManager().getPictureSize();
    }

    @Override
    public String getFlashMode() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getFlashMode");
        return CameraFactory.getCameraManager().getFlashMode();
    }

    @Override
    public String getFocusMode() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getFocusMode");
        return CameraFactory.getCameraManager().getFocusMode();
    }

    @Override
    public int getMaxNumFocusAreas() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getMaxNumFocusAreas");
        // Returns the manager's limit unchanged. Callers can use it to size the list passed to
        // setFocusAreas, which does not enforce the limit itself.
        return CameraFactory.getCameraManager().getMaxNumFocusAreas();
    }

    @Override
    public int getMaxNumMeteringAreas() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getMaxNumMeteringAreas");
        return CameraFactory.getCameraManager().getMaxNumMeteringAreas();
    }

    @Override
    public int getMaxZoom() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getMaxZoom");
        // Returns the manager's maximum zoom unchanged. setZoom does not check its argument
        // against this value at this layer.
        return CameraFactory.getCameraManager().getMaxZoom();
    }

    @Override
    public List<String> getSupportedFocusModes() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getSupportedFocusModes");
        return CameraFactory.getCameraManager().getSupportedFocusModes();
    }

    @Override
    public String getWhiteBalance() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getWhiteBalance");
        return CameraFactory.getCameraManager().getWhiteBalance();
    }

    @Override
    public int getZoom() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getZoom");
        return CameraFactory.getCameraManager().getZoom();
    }

    @Override
    public boolean autoFocus(AutoFocusCallback cb) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "autoFocus");
        // The manager's autoFocus result is not used, and this method always returns false.
        // Callers cannot infer success from the return value.
        CameraFactory.getCameraManager().autoFocus(cb);
        return false;
    }

    @Override
    public boolean setAutoFocusMoveCallback(AutoFocusMoveCallback cb) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "setAutoFocusMoveCallback");
        // Same pattern as autoFocus: the callback is forwarded, and the method always returns
        // false whatever the manager did.
        CameraFactory.getCameraManager().setAutoFocusMoveCallback(cb);
        return false;
    }

    @Override
    public boolean isCameraOpened(int cameraId) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "isCameraOpened");
        // Forwards the cameraId as is. This layer keeps no record of which cameras are open.
        return CameraFactory.getCameraManager().isCameraOpened(cameraId);
    }

    @Override
    public int[] getAllCameras() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getAllCameras");
        // Converts the List<Integer> to int[] the same way getZoomRatios does. A null list gives a
        // null array, an empty list gives a zero-length array, and a null element would fail
        // during unboxing.
        List<Integer> cameras = CameraFactory.getCameraManager().getAllCameras();
        if (cameras == null) {
            return null;
        }
        int count = cameras.size();
        int[] arrCameras = new int[count];
        for (int i = 0; i < count; i++) {
            arrCameras[i] = cameras.get(i);
        }
        return arrCameras;
    }

    @Override
    public boolean initCameraCapability() throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "initCameraCapability");
        // Returns the manager's boolean directly. This class does not track whether initialization
        // has run before getCameraCapability is called.
        return CameraFactory.getCameraManager().initCameraCapability();
    }

    @Override
    public List<Format> getCameraCapability(int cameraType) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getCameraCapability");
        // The capability list for the given camera type is returned as the manager gives it, with
        // no copy or conversion.
        return CameraFactory.getCameraManager().getCameraCapability(cameraType);
    }

    @Override
    public void setParameters(Bundle params) throws RemoteException {
        // Logs before the permission check, without the Bundle's contents. The Bundle is passed to
        // the manager unchanged, and its keys are read there.
        MediaLog.i(TAG, "setParameters");
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "setParameters");
        CameraFactory.getCameraManager().setParameters(params);
    }

    /**
     * 上层下发命令，设置camera是否enableShutterSound.
     */
    @Override
    public boolean enableShutterSound(boolean enable) throws RemoteException {
        // The flag is forwarded unchanged, and the manager's boolean is returned to the caller.
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "enableShutterSound");
        return CameraFactory.getCameraManager().enableShutterSound(enable);
    }

    @Override
    public boolean getPlatformSupportRotate(int cameraType) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getPlatformSupportRotate");
        // Forwards the camera type unchanged. Whatever platform-level rotate support the manager
        // reports for it is returned as is.
        return CameraFactory.getCameraManager().getPlatformSupportRotate(cameraType);
    }

    @Override
    public boolean isPreviewSizeSupportRotate(int cameraType, int w, int h) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "isPreviewSizeSupportRotate");
        // Passes the camera type, width and height to the manager in the same order, with no
        // validation here.
        return CameraFactory.getCameraManager().isPreviewSizeSupportRotate(cameraType, w, h);
    }
}
