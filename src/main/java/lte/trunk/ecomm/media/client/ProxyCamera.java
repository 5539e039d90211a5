/*
 * Forwards each camera request from the app to a media service over Binder and turns the replies
 * into the app-side ecomm types. The only state is the MediaServiceProxy passed to the
 * constructor. Every public method asks that proxy for the service again through
 * getCameraOperation, so nothing is cached between calls. Each method follows the same path: look
 * up the ICameraOperation, call it, and if the service is missing or a RemoteException is thrown,
 * log it and return a fixed fallback. The fallback is null for objects and lists, false for
 * booleans, -1 for most ints and -3 from open. Sdk lists, sizes and areas are converted to ecomm
 * or android types through ProxyUtils, and camera areas are converted in both directions.
 */
package lte.trunk.ecomm.media.client;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.ecomm.media.api.Dimension;
import lte.trunk.ecomm.media.api.Format;
import lte.trunk.ecomm.media.api.IProxyCamera;
import lte.trunk.ecomm.media.api.Size;
import lte.trunk.ecomm.media.api.listener.AutoFocusCallbackAdaptor;
import lte.trunk.ecomm.media.api.listener.AutoFocusMoveCallbackAdaptor;
import lte.trunk.ecomm.media.api.listener.ICameraErrorAdaptor;
import lte.trunk.ecomm.media.api.listener.PictureCallbackAdaptor;
import lte.trunk.ecomm.media.api.listener.ShutterCallbackAdaptor;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.Area;
import lte.trunk.tapp.sdk.media.IMediaService;
import lte.trunk.tapp.sdk.media.MediaServiceProxy;
import lte.trunk.tapp.sdk.media.itf.ICameraOperation;

/**
 * ProxyCamera, proxy for communication with APP and MediaServer
 *
 */

public class ProxyCamera implements IProxyCamera {

    /**
     * Log tag passed to every MyLog call in this class, so all of this proxy's messages can be
     * filtered together.
     */
    private static final String TAG = "ProxyCamera";
    /**
     * The only state the class holds. The constructor sets it and getCameraOperation reads it on
     * every call. It is dereferenced without a null check, so it must be non-null before any
     * camera method runs.
     */
    private MediaServiceProxy mMediaServiceProxy = null;

    /**
     * ProxyCamera, constructor
     *  @param mediaServiceProxy,
     * mediaServiceProxy's instance, a proxy for communication between the APP and MediaServer
     */
    public ProxyCamera(MediaServiceProxy mediaServiceProxy) {
        // The proxy is stored exactly as given and is not asked for a service here. The binder is
        // looked up only when a camera method is called, and again on every later call.
        this.mMediaServiceProxy = mediaServiceProxy;
    }

    /**
     * Gets the remote camera interface in three steps: the binder from the proxy, IMediaService
     * from the binder, then ICameraOperation from the service. A null at any step, or a
     * RemoteException on the last step, makes it log and return null. Every caller treats that
     * null as "service unavailable". Nothing is cached, so each public call does a fresh lookup
     * against the current service.
     */
    private ICameraOperation getCameraOperation() {

        IBinder binder = mMediaServiceProxy.getService();
        if (binder == null) {
            MyLog.e(TAG, "getCameraOperation, fail service null");
            return null;
        }

        // The standard AIDL asInterface wraps the binder in a proxy for the IMediaService
        // contract, or returns the local object when the service runs in the same process.
        IMediaService mediaService = IMediaService.Stub.asInterface(binder);
        if (mediaService == null) {
            MyLog.e(TAG, "getCameraOperation, fail mediaService null");
            return null;
        }

        ICameraOperation cameraOperation;
        try {
            // This is the only remote call in the lookup. If the service died after handing out
            // its binder, the failure shows up here as a RemoteException, because
            // DeadObjectException is a subclass of it.
            cameraOperation = mediaService.getCameraOperation();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getCameraOperation, fail RemoteException");
            return null;
        }

        return cameraOperation;
    }

    /**
     * getAllCameras, get all available cameras
     * @return, List of camera id, or null if fail
     */
    public List<Integer> getAllCameras() {

        // Returns null when the service is unreachable, when the call throws, or when the service
        // returns no array. An empty array from the service yields an empty list, so a caller can
        // tell "no cameras" apart from "could not ask".
        MyLog.i(TAG, "getAllCameras");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getAllCameras, fail cameraOperation null");
            return null;
        }

        int cameras[];
        List<Integer> lstCameras;
        try {
            cameras = cameraOperation.getAllCameras();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getAllCameras, fail RemoteException");
            return null;
        }

        // A null array is reported as a failure before any conversion, because the list allocation
        // below reads cameras.length.
        if (cameras == null) {
            MyLog.e(TAG, "getAllCameras, fail allCameras null");
            return null;
        }

        // convert to ArrayList
        lstCameras = new ArrayList<Integer>(cameras.length);
        // Each int id is boxed into the list in the order the service gave. For example, the array
        // {0, 1} becomes the list [0, 1], with the capacity preset to 2 so the list never grows
        // while filling.
        for (int camera : cameras) {
            lstCameras.add(camera);
        }

        return lstCameras;
    }

    /**
     * initCameraCapability, to check if the camera capability is initialized successfully
     * @return,
     * true: init successfully
     * false: init fails
     */
    @Override
    public boolean initCameraCapability() {

        // False covers three cases a caller cannot tell apart: no service, a RemoteException, or
        // the service itself reporting that capability setup did not succeed.
        MyLog.i(TAG, "initCameraCapability");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "initCameraCapability, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.initCameraCapability();
        } catch (RemoteException e) {
            MyLog.e(TAG, "initCameraCapability, fail RemoteException");
            return false;
        }
    }

    /**
     * getCameraCapability, get supported resolution and media type for specific camera
     * @param cameraType camera type
     * @return, supported resolution and media type for specific camera
     */
    public List<Format> getCameraCapability(int cameraType) {

        // cameraType is logged and passed to the service unchanged. No range check on it is made
        // in this class.
        MyLog.i(TAG, "getCameraCapability, type:" + cameraType);
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getCameraCapability, fail cameraOperation null");
            return null;
        }

        try {
            List<lte.trunk.tapp.sdk.media.Format> lstFormat;
            lstFormat = cameraOperation.getCameraCapability(cameraType);
            // The sdk Format list from the service is converted to the ecomm Format type before it
            // is returned, so callers of this method only receive ecomm classes.
            return ProxyUtils.convertMediaFormat2ECOMFormat(lstFormat);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getCameraCapability, fail RemoteException");
            return null;
        }
    }

    /**
     * isCustomizeCamera, to check if the installed camera is customized
     * @return,
     * true: customized
     * false: not customized
     */
    @Override
    public boolean isCustomizeCamera() {

        // As with the other boolean queries, false is also the fallback for an unreachable
        // service. A false result therefore does not prove that the camera is not customised.
        MyLog.i(TAG, "isCustomizeCamera");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "isCustomizeCamera, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.isCustomizeCamera();
        } catch (RemoteException e) {
            MyLog.e(TAG, "isCustomizeCamera, fail RemoteException");
            return false;
        }
    }

    /**
     * open, open the specific camera
     * @param cameraType, camera id
     * @return
     * the result code of the media service,
     * -3: the media service is not available
     * -1: remote call failed
     */
    @Override
    public int open(int cameraType) {

        // Two local codes are kept distinct. -3 means no ICameraOperation could be obtained, and
        // -1 means the remote call itself threw. Any other value is the service's own result,
        // passed through unchanged. For example, a service reply of 0 is returned as 0.
        MyLog.i(TAG, "open, type:" + cameraType);
        ICameraOperation cameraOperation = getCameraOperation();

        if (cameraOperation == null) {
            MyLog.e(TAG, "open fail , errorCode = -3 : CAMERA_OPEN_FAIL_BECAUSE_SERVICE_DIED");
            return -3;

        }

        try {
            return cameraOperation.open(cameraType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "open, fail RemoteException");
            return -1;
        }
    }

    /**
     * release, release current used camera
     * @return,
     * true: release successfully
     * false: release fails
     */
    @Override
    public boolean release() {

        // Release is delegated entirely to the service. This class holds no camera handle, so
        // there is nothing to clean up locally when the service cannot be reached. The method just
        // returns false.
        MyLog.i(TAG, "release");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "release, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.release();
        } catch (RemoteException e) {
            MyLog.e(TAG, "release, fail RemoteException");
            return false;
        }
    }


    /**
     * getSupportFormat, get supported video format
     * @return supported video format
     */
    public List<Format> getSupportFormat() {

        // Unlike getCameraCapability, no camera id is sent. The answer is converted with the same
        // ProxyUtils helper, so both methods return the same ecomm Format type.
        MyLog.i(TAG, "getSupportFormat");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getSupportFormat, fail cameraOperation null");
            return null;
        }

        try {
            // convert to ecomm modules
            List<lte.trunk.tapp.sdk.media.Format> lstFormat;
            lstFormat = cameraOperation.getSupportFormat();
            return ProxyUtils.convertMediaFormat2ECOMFormat(lstFormat);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getSupportFormat, fail RemoteException");
            return null;
        }
    }

    /**
     * setPreviewDisplay, set preview display for camera device
     * @param surface, the surface used as display
     * @return, true or false
     */
    public boolean setPreviewDisplay(Surface surface) {

        // The Surface goes to the service as an argument of the Binder call. android.view.Surface
        // is Parcelable, which is what lets it cross the process boundary.
        MyLog.i(TAG, "setPreviewDisplay");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "setPreviewDisplay, fail cameraOperation null");
            return false;
        }

        try {
            // The outcome of the remote call is not read. True means only that the call was
            // delivered without a RemoteException, not that the service accepted the surface.
            cameraOperation.setPreviewDisplay(surface);
            return true;
        } catch (RemoteException e) {
            MyLog.e(TAG, "setPreviewDisplay, fail RemoteException");
            return false;
        }
    }

    /**
     * getSupportedPreviewSizes, get supported preview sizes from camera device
     * @return a list of Size object. include all the preview sizes that supported
     */
    public List<Size> getSupportedPreviewSizes() {

        // Preview sizes arrive as sdk Size objects and are converted to ecomm Size by ProxyUtils.
        // Null marks that the service could not be reached or the call threw.
        MyLog.i(TAG, "getSupportedPreviewSizes");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getSupportedPreviewSizes, fail cameraOperation null");
            return null;
        }

        try {
            List<lte.trunk.tapp.sdk.media.Size> lstPreviewSize = cameraOperation.getSupportedPreviewSizes();
            return ProxyUtils.convertMediaSize2ECOMSize(lstPreviewSize);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getSupportedPreviewSizes, fail RemoteException");
            return null;
        }
    }

    /**
     * getRecordVideoSizes, get record video sizes of specific camera device
     * @param cameraType, camera id
     * @return, a list of Dimension object, include width and height of the record video
     */
    public List<Dimension> getRecordVideoSizes(int cameraType) {
        // Unlike getSupportedVideoSizes, this query carries an explicit camera id and yields
        // Dimension objects rather than Size. The id is not included in the log line.
        MyLog.i(TAG, "getRecordVideoSizes");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getRecordVideoSizes, fail cameraOperation null");
            return null;
        }

        try {
            // The service returns the sdk Dimension type; convertMedia2ECOMDimension turns the list
            // into ecomm Dimensions.
            List<lte.trunk.tapp.sdk.media.Dimension> lstRecordVideoSize;
            lstRecordVideoSize = cameraOperation.getRecordVideoSizes(cameraType);
            return ProxyUtils.convertMedia2ECOMDimension(lstRecordVideoSize);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getRecordVideoSizes, fail RemoteException");
            return null;
        }
    }

    /**
     * getSupportedVideoSizes, get supported video sizes from camera device
     * @return a list of Size object. include all the video sizes that supported
     */
    public List<Size> getSupportedVideoSizes() {

        MyLog.i(TAG, "getSupportedVideoSizes");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getSupportedVideoSizes, fail cameraOperation null");
            return null;
        }

        try {
            // Uses the same Size conversion as the preview and picture size getters, so all three
            // lists share the ecomm Size type.
            List<lte.trunk.tapp.sdk.media.Size> temp = cameraOperation.getSupportedVideoSizes();
            return ProxyUtils.convertMediaSize2ECOMSize(temp);

        } catch (RemoteException e) {
            MyLog.e(TAG, "getSupportedVideoSizes, fail RemoteException");
            return null;
        }
    }

    /**
     * No check against getSupportedPreviewSizes is made here. Width and height go to the service
     * as given, and its boolean answer is returned. False therefore also covers an unreachable
     * service or a RemoteException.
     */
    public boolean setPreviewSize(int width, int height) {

        MyLog.i(TAG, "setPreviewSize");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "setPreviewSize, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.setPreviewSize(width, height);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setPreviewSize, fail RemoteException");
            return false;
        }
    }

    /**
     * startPreview, start preview on camera device
     * @return, true or false
     */
    public boolean startPreview() {

        MyLog.i(TAG, "startPreview");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "startPreview, fail cameraOperation null");
            return false;
        }

        try {
            // The remote result is not used, so true means only that the call reached the service
            // without a RemoteException. stopPreview, by contrast, returns the service's own
            // boolean.
            cameraOperation.startPreview();
            return true;
        } catch (RemoteException e) {
            MyLog.e(TAG, "startPreview, fail RemoteException");
            return false;
        }
    }

    /**
     * stopPreview, stop preview on camera device
     * @return, true or false
     */
    public boolean stopPreview() {
        // Returns the service's boolean directly. A false here may come from the service as well
        // as from a lookup or transport failure.
        MyLog.i(TAG, "stopPreview");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "stopPreview, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.stopPreview();
        } catch (RemoteException e) {
            MyLog.e(TAG, "stopPreview, fail RemoteException");
            return false;
        }
    }

    /**
     * getCameraType, get current used camera type
     * @return, the camera type, or -1 if fail
     */
    @Override
    public int getCameraType() {

        // -1 is the fallback both when the service is unreachable and when the remote call throws.
        // A caller must treat it as "camera type unknown".
        MyLog.i(TAG, "getCameraType");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getCameraType, fail cameraOperation null");
            return -1;
        }

        try {
            return cameraOperation.getCameraType();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getCameraType, fail RemoteException");
            return -1;
        }
    }

    /**
     * getDisplayOrientation, get the orientation of device
     * @param direction, the orientation type to query
     * @return, the orientation of device, or -1 if fail
     */
    public int getDisplayOrientation(int direction) {

        // direction is logged and forwarded unchanged. The -1 fallback differs from each of the 0,
        // 90, 180 and 270 degree values that setDisplayOrientation documents.
        MyLog.i(TAG, "getDisplayOrientation, direction:" + direction);
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getDisplayOrientation, fail cameraOperation null");
            return -1;
        }

        try {
            return cameraOperation.getDisplayOrientation(direction);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getDisplayOrientation, fail RemoteException");
            return -1;
        }
    }

    /**
     * Follows the same pattern as getDisplayOrientation. The same direction argument goes to a
     * separate service query, and the same -1 fallback applies on failure.
     */
    public int getVideoRotation(int direction) {

        MyLog.i(TAG, "getVideoRotation, direction:" + direction);
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getVideoRotation, fail cameraOperation null");
            return -1;
        }

        try {
            return cameraOperation.getVideoRotation(direction);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getVideoRotation, fail RemoteException");
            return -1;
        }
    }

    /**
     * The rotation value is passed through unchanged. False is returned for an unreachable
     * service, a RemoteException, or a false answer from the service.
     */
    public boolean setRotation(int rotation) {
        MyLog.i(TAG, "setRotation, rotation:" + rotation);
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "setRotation, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.setRotation(rotation);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setRotation, fail RemoteException");
            return false;
        }
    }

    /**
     *
     * @param degrees, orientation of cameraDevice, degrees can be 0, 90, 180, 270
     * @return true for success
     */
    public boolean setDisplayOrientation(int degrees) {

        // degrees is not restricted to the four documented values here. The service receives it as
        // given, and its boolean is returned.
        MyLog.i(TAG, "setDisplayOrientation:" + degrees);
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "setDisplayOrientation, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.setDisplayOrientation(degrees);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setDisplayOrientation, fail RemoteException");
            return false;
        }
    }

    /**
     *
     * @param format, format name
     * @return transformed format with id, width and height
     */
    public Format transformFormat(String format) {

        MyLog.i(TAG, "transformFormat");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "transformFormat, fail cameraOperation null");
            return null;
        }

        lte.trunk.tapp.sdk.media.Format tmpFormat;

        try {
            tmpFormat = cameraOperation.transformFormat(format);
        } catch (RemoteException e) {
            MyLog.e(TAG, "transformFormat, fail RemoteException");
            return null;
        }

        Format format_ret;
        // Copies the three fields id, width and height from the service's sdk Format into a new
        // ecomm Format. For example, a reply with id 2, width 640 and height 480 becomes new
        // Format(2, 640, 480).
        format_ret = new Format(tmpFormat.id, tmpFormat.width, tmpFormat.height);
        return format_ret;
    }

    /**
     *
     * @return the white balance that camera device is using
     */
    public String getWhiteBalance() {

        // The service's string is returned as is. Null is the fallback for a lookup or transport
        // failure.
        MyLog.i(TAG, "getWhiteBalance");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getWhiteBalance, fail cameraOperation null");
            return null;
        }

        try {
            return cameraOperation.getWhiteBalance();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getWhiteBalance, fail RemoteException");
            return null;
        }
    }

    /**
     * value is sent to the service without being checked against getSupportedWhiteBalance. The
     * service's boolean is returned, or false if it could not be reached.
     */
    public boolean setWhiteBalance(String value) {

        MyLog.i(TAG, "setWhiteBalance");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "setWhiteBalance, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.setWhiteBalance(value);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setWhiteBalance, fail RemoteException");
            return false;
        }
    }

    /**
     *
     * @return list of Strings about the supported white balance by camera device.
     */
    public List<String> getSupportedWhiteBalance() {

        // Unlike the size and format lists, string lists need no type change, so the service's
        // List<String> is returned directly with no conversion step.
        MyLog.i(TAG, "getSupportedWhiteBalance");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getSupportedWhiteBalance, fail cameraOperation null");
            return null;
        }

        try {
            return cameraOperation.getSupportedWhiteBalance();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getSupportedWhiteBalance, fail RemoteException");
            return null;
        }
    }

    /**
     *
     * @return the current type of flash mode
     */
    public String getFlashMode() {

        MyLog.i(TAG, "getFlashMode");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getFlashMode, fail cameraOperation null");
            return null;
        }

        try {
            return cameraOperation.getFlashMode();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getFlashMode, fail RemoteException");
            return null;
        }
    }

    /**
     *
     * @param value the flash mode to be set
     */
    public boolean setFlashMode(String value) {

        // Same pattern as setWhiteBalance. The mode string goes out unchecked against
        // getSupportedFlashModes, and the service's boolean comes back.
        MyLog.i(TAG, "setFlashMode");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "setFlashMode, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.setFlashMode(value);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setFlashMode, fail RemoteException");
            return false;
        }
    }

    /**
     *
     * @return the list of supported flash mode
     */
    public List<String> getSupportedFlashModes() {

        MyLog.i(TAG, "getSupportedFlashModes");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getSupportedFlashModes, fail cameraOperation null");
            return null;
        }

        try {
            return cameraOperation.getSupportedFlashModes();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getSupportedFlashModes, fail RemoteException");
            return null;
        }
    }

    /**
     *
     * @return current zoom value
     */
    public int getZoom() {

        // A -1 result means no value could be read. getMaxZoom uses the same sentinel, so callers
        // comparing the two should check for -1 first.
        MyLog.i(TAG, "getZoom");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getZoom, fail cameraOperation null");
            return -1;
        }

        try {
            return cameraOperation.getZoom();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getZoom, fail RemoteException");
            return -1;
        }
    }

    /**
     *
     * @param value the zoom value set to camera device
     */
    public boolean setZoom(int value) {

        // No bound check against getMaxZoom happens here. The value is forwarded as given, and the
        // service's boolean is the result.
        MyLog.i(TAG, "setZoom");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "setZoom, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.setZoom(value);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setZoom, fail RemoteException");
            return false;
        }
    }

    /**
     * False doubles as the failure fallback, so this method alone cannot tell "zoom unsupported"
     * apart from "service unreachable".
     */
    public boolean isZoomSupported() {

        MyLog.i(TAG, "isZoomSupported");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "isZoomSupported, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.isZoomSupported();
        } catch (RemoteException e) {
            MyLog.e(TAG, "isZoomSupported, fail RemoteException");
            return false;
        }
    }

    /**
     * Returns -1 on failure. A caller that uses this as an upper limit for setZoom must check for
     * -1 before clamping.
     */
    public int getMaxZoom() {

        MyLog.i(TAG, "getMaxZoom");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getMaxZoom, fail cameraOperation null");
            return -1;
        }

        try {
            return cameraOperation.getMaxZoom();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getMaxZoom, fail RemoteException");
            return -1;
        }
    }

    /**
     * Same boolean pattern as isZoomSupported. False also stands for an unreachable service or a
     * RemoteException.
     */
    public boolean isSmoothZoomSupported() {

        MyLog.i(TAG, "isSmoothZoomSupported");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "isSmoothZoomSupported, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.isSmoothZoomSupported();
        } catch (RemoteException e) {
            MyLog.e(TAG, "isSmoothZoomSupported, fail RemoteException");
            return false;
        }
    }

    /**
     *
     * @return current focus mode
     */
    public String getFocusMode() {

        MyLog.i(TAG, "getFocusMode");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getFocusMode, fail cameraOperation null");
            return null;
        }

        try {
            return cameraOperation.getFocusMode();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getFocusMode, fail RemoteException");
            return null;
        }
    }

    /**
     *
     * @param value the focus mode to be set
     */
    public boolean setFocusMode(String value) {

        // The focus mode string is forwarded unchecked against getSupportedFocusModes. The
        // service's boolean is returned.
        MyLog.i(TAG, "setFocusMode");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "setFocusMode, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.setFocusMode(value);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setFocusMode, fail RemoteException");
            return false;
        }
    }

    public List<String> getSupportedFocusModes() {

        MyLog.i(TAG, "getSupportedFocusModes");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getSupportedFocusModes, fail cameraOperation null");
            return null;
        }

        try {
            return cameraOperation.getSupportedFocusModes();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getSupportedFocusModes, fail RemoteException");
            return null;
        }
    }

    /**
     * -1 means the count could not be read. A caller must not confuse it with 0 before deciding
     * how many areas to pass to setFocusAreas.
     */
    public int getMaxNumFocusAreas() {

        MyLog.i(TAG, "getMaxNumFocusAreas");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getMaxNumFocusAreas, fail cameraOperation null");
            return -1;
        }

        try {
            return cameraOperation.getMaxNumFocusAreas();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getMaxNumFocusAreas, fail RemoteException");
            return -1;
        }
    }

    /**
     * Cancelling goes entirely through the service. The boolean is the service's answer, and false
     * also covers a lookup or transport failure.
     */
    public boolean cancelAutoFocus() {

        MyLog.i(TAG, "cancelAutoFocus");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "cancelAutoFocus, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.cancelAutoFocus();
        } catch (RemoteException e) {
            MyLog.e(TAG, "cancelAutoFocus, fail RemoteException");
            return false;
        }
    }

    /**
     * Uses the same -1 fallback as getMaxNumFocusAreas. The value is otherwise the service's count
     * unchanged.
     */
    public int getMaxNumMeteringAreas() {

        MyLog.i(TAG, "getMaxNumMeteringAreas");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getMaxNumMeteringAreas, fail cameraOperation null");
            return -1;
        }

        try {
            return cameraOperation.getMaxNumMeteringAreas();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getMaxNumMeteringAreas, fail RemoteException");
            return -1;
        }
    }

    /**
     *
     * @return a list of supported picture sizes
     */
    public List<Size> getSupportedPictureSizes() {

        MyLog.i(TAG, "getSupportedPictureSizes");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getSupportedPictureSizes, fail cameraOperation null");
            return null;
        }

        List<lte.trunk.tapp.sdk.media.Size> lstPictureSize ;
        try {
            // Picture sizes use the same sdk-to-ecomm Size conversion as the preview and video
            // size lists.
            lstPictureSize = cameraOperation.getSupportedPictureSizes();
            return ProxyUtils.convertMediaSize2ECOMSize(lstPictureSize);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getSupportedPictureSizes, fail RemoteException");
            return null;
        }
    }

    /**
     *
     * @return current pictureSize
     */
    public Size getPictureSize() {

        MyLog.i(TAG, "getPictureSize");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getPictureSize, fail cameraOperation null");
            return null;
        }

        lte.trunk.tapp.sdk.media.Size pictureSize;
        try {
            pictureSize = cameraOperation.getPictureSize();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getPictureSize, fail RemoteException");
            return null;
        }

        // A null reply is checked here before its fields are read, because building the ecomm Size
        // below dereferences pictureSize.
        if (pictureSize == null) {
            MyLog.e(TAG, "getPictureSize, pictureSize is null");
            return null;
        }

        // Width and height are copied into a new ecomm Size. For example, a 1920 by 1080 reply
        // gives new Size(1920, 1080).
        return new Size(pictureSize.width, pictureSize.height);
    }

    /**
     * Width and height are forwarded as two separate ints rather than as a Size object. The
     * service's boolean is returned.
     */
    public boolean setPictureSize(int width, int height) {

        MyLog.i(TAG, "setPictureSize");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "setPictureSize, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.setPictureSize(width, height);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setPictureSize, fail RemoteException");
            return false;
        }
    }

    /**
     *
     * @return null for fail or a list of ratios num for success.
     */
    public List<Integer> getZoomRatios() {

        MyLog.i(TAG, "getZoomRatios");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getZoomRatios, fail cameraOperation null");
            return null;
        }

        int[] ratios;
        try {
            ratios = cameraOperation.getZoomRatios();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getZoomRatios, fail RemoteException");
            return null;
        }

        // Converted exactly like getAllCameras. A null array gives null, and an empty array gives
        // an empty list.
        if (ratios == null) {
            MyLog.e(TAG, "getZoomRatios, ratios null");
            return null;
        }

        List<Integer> arrRatios;
        arrRatios = new ArrayList<Integer>(ratios.length);
        // Each ratio is boxed in the service's order. For example, {100, 200} becomes the list
        // [100, 200].
        for (int i = 0; i < ratios.length; i++) {
            arrRatios.add(ratios[i]);
        }
        return arrRatios;
    }

    /**
     *
     * @return a list of focus areas
     */
    public List<Camera.Area> getFocusAreas() {

        MyLog.i(TAG, "getFocusAreas");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getFocusAreas, fail cameraOperation null");
            return null;
        }

        List<Area> mediaAreas;
        try {
            mediaAreas = cameraOperation.getFocusAreas();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getFocusAreas, fail RemoteException");
            return null;
        }

        // A null list from the service returns null straight away, without a log line and without
        // calling the converter.
        if (mediaAreas == null) {
            return null;
        }

        // The sdk Area objects are turned back into android.hardware.Camera.Area for the caller.
        // setFocusAreas does the reverse conversion.
        List<Camera.Area> cameraAreas = ProxyUtils.convertMediaAreas(mediaAreas);
        return cameraAreas;
    }

    /**
     *
     * @param focusAreas the list of focus areas to be set
     */
    public boolean setFocusAreas(List<Camera.Area> focusAreas) {

        MyLog.i(TAG, "setFocusAreas");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "setFocusAreas, fail cameraOperation null");
            return false;
        }

        // The conversion to sdk Area runs after the service check and outside the try block. So no
        // conversion happens when the service is unreachable, and only the remote call is covered
        // by the RemoteException handler.
        List<Area> mediaAreas = ProxyUtils.convertCameraAreas(focusAreas);
        try {
            return cameraOperation.setFocusAreas(mediaAreas);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setFocusAreas, fail RemoteException");
            return false;
        }
    }

    /**
     *
     * @return the list of metering area
     */
    public List<Camera.Area> getMeteringAreas() {

        MyLog.i(TAG, "getMeteringAreas");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getMeteringAreas, fail cameraOperation null");
            return null;
        }

        List<Area> mediaAreas;
        try {
            mediaAreas = cameraOperation.getMeteringAreas();
        } catch (RemoteException e) {
            MyLog.e(TAG, "setFocusAreas, fail RemoteException");
            return null;
        }

        List<Camera.Area> cameraAreas;
        // The service's list is converted back to Camera.Area with the same helper that
        // getFocusAreas uses.
        cameraAreas = ProxyUtils.convertMediaAreas(mediaAreas);
        return cameraAreas;
    }

    /**
     *
     * @param meteringAreas list of metering areas to be set
     */
    public boolean setMeteringAreas(List<Camera.Area> meteringAreas) {

        MyLog.i(TAG, "setMeteringAreas");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "setMeteringAreas, fail cameraOperation null");
            return false;
        }

        List<Area> mediaAreas;
        // Mirrors setFocusAreas. The areas are converted to the sdk type before the remote call,
        // and the service's boolean is returned.
        mediaAreas = ProxyUtils.convertCameraAreas(meteringAreas);
        try {
            return cameraOperation.setMeteringAreas(mediaAreas);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setMeteringAreas, fail RemoteException");
            return false;
        }
    }


    /**
     * The callback adaptor is sent to the service along with the request. The returned boolean is
     * the service's immediate answer, and false also covers an unreachable service.
     */
    public boolean autoFocus(AutoFocusCallbackAdaptor cb) {

        MyLog.i(TAG, "autoFocus");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "autoFocus, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.autoFocus(cb);
        } catch (RemoteException e) {
            MyLog.e(TAG, "autoFocus, fail RemoteException");
            return false;
        }
    }

    /**
     * The move callback is handed to the service in the same way as in autoFocus. This class keeps
     * no reference to the adaptor after the call.
     */
    public boolean setAutoFocusMoveCallback(AutoFocusMoveCallbackAdaptor cb) {

        MyLog.i(TAG, "setAutoFocusMoveCallback");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "setAutoFocusMoveCallback, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.setAutoFocusMoveCallback(cb);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setAutoFocusMoveCallback, fail RemoteException");
            return false;
        }
    }

    /**
     * All five arguments go to the service in one call: the rotation in degrees, the output file
     * path, and the shutter, raw and JPEG callback adaptors. The boolean is the service's answer,
     * or false on a lookup or transport failure.
     */
    public boolean takePicture(int degrees, String filePath,
                               ShutterCallbackAdaptor shutter,
                               PictureCallbackAdaptor raw,
                               PictureCallbackAdaptor jpeg) {

        MyLog.i(TAG, "takePicture");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "takePicture, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.takePicture(degrees, filePath, shutter, raw, jpeg);
        } catch (RemoteException e) {
            MyLog.e(TAG, "takePicture, fail RemoteException");
            return false;
        }
    }

    /**
     * CameraId is passed as given. False is returned both when the service reports the camera as
     * not open and when the service cannot be asked.
     */
    public boolean isCameraOpened(int CameraId) {

        MyLog.i(TAG, "takePicture");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "takePicture, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.isCameraOpened(CameraId);
        } catch (RemoteException e) {
            MyLog.e(TAG, "isCameraOpened, fail RemoteException");
            return false;
        }
    }

    /**
     * Being void, this method reports failure only through the log. A caller has no return value
     * from which to learn that the listener was not registered.
     */
    @Override
    public void setCameraErrorListener(ICameraErrorAdaptor listener) {

        MyLog.i(TAG, "setCameraErrorListener");
        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "setCameraErrorListener, fail cameraOperation null");
            return;
        }

        try {
            cameraOperation.setCameraErrorListener(listener);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setCameraErrorListener, fail RemoteException");
        }
    }

    /**
     * The Bundle is forwarded to the service as one batch. Like setCameraErrorListener it returns
     * nothing, so failures appear only in the log, and it writes no info log on entry.
     */
    public void setParameters(Bundle bundle) {

        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "setParameters, fail CameraOperation null");
            return;
        }

        try {
            cameraOperation.setParameters(bundle);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setParameters, fail CameraOperation RemoteException");
        }
    }

    /**
     * Returns the service's boolean for the requested shutter sound state. False is also the
     * fallback, so a false reply to a disable request does not show whether the change took
     * effect.
     */
    public boolean enableShutterSound(boolean enabled) {

        MyLog.i(TAG, "enableShutterSound, enabled:" + enabled);
        boolean isEnabled;

        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "enableShutterSound, fail cameraOperation null");
            return false;
        }

        try {
            isEnabled = cameraOperation.enableShutterSound(enabled);
        } catch (RemoteException e) {
            MyLog.e(TAG, "enableShutterSound, fail RemoteException");
            return false;
        }

        return isEnabled;
    }

    /**
     *
     * @return true for support, false for not support
     */
    public boolean getPlatformSupportRotate(int cameraType) {

        // Asks whether the platform supports rotation for the given camera. False combines "not
        // supported" with a lookup or transport failure.
        MyLog.i(TAG, "getPlatformSupportRotate, cameraType:" + cameraType);
        boolean isSupport;

        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getPlatformSupportRotate, fail cameraOperation null");
            return false;
        }

        try {
            isSupport = cameraOperation.getPlatformSupportRotate(cameraType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getPlatformSupportRotate, fail RemoteException");
            return false;
        }

        return isSupport;
    }

    /**
     *
     * @return true for support, false for not support
     */
    public boolean isPreviewSizeSupportRotate(int cameraType, int w, int h) {

        // Same as getPlatformSupportRotate, but narrowed to one preview size of w by h. For
        // example, (cameraType, 1280, 720) asks about a 1280 by 720 preview on that camera.
        boolean isSupport;
        MyLog.i(TAG, "isPreviewSizeSupportRotate, w = " + w + ", h = " + h);

        ICameraOperation cameraOperation = getCameraOperation();
        if (cameraOperation == null) {
            MyLog.e(TAG, "getPlatformSupportRotate, fail cameraOperation null");
            return false;
        }

        try {
            isSupport = cameraOperation.isPreviewSizeSupportRotate(cameraType, w, h);
        } catch (RemoteException e) {
            MyLog.e(TAG, "isPreviewSizeSupportRotate, fail RemoteException");
            return false;
        }

        return isSupport;
    }
}
