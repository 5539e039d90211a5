/*
 * Relays camera requests from a caller to a media service reached over Binder. Each public method
 * first resolves the remote ICameraOperation through getCameraOperation, which goes from the held
 * MediaServiceProxy to its IBinder and then to IMediaService. It then forwards its arguments
 * unchanged and hands back the remote result. A missing service, a null interface or a
 * RemoteException is never thrown to the caller but logged and mapped to a fixed failure value:
 * null for objects, false for booleans, -1 for ints, and -3 or -1 for open. A few methods also
 * convert types between the caller and the service: int arrays become List<Integer>, and
 * Camera.Area lists are translated to and from the service's Area type.
 */
package lte.trunk.tapp.sdk.media;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.itf.ICameraOperation;

/**
 * Works purely by delegation and keeps no camera state of its own, so any required order of calls
 * such as open before preview is enforced, if at all, by the remote side. No synchronization is
 * used; concurrent calls each resolve the service on their own.
 */
public class ProxyCamera implements IProxyCamera {
    /**
     * Log tag shared by every info and error message in this class, so all proxy traffic can be
     * filtered under one name.
     */
    private static final String TAG = "ProxyCamera";

    /**
     * The only state: set once by the constructor and never reassigned. If it is null, the first
     * call to getCameraOperation throws NullPointerException, because that method dereferences it
     * without a check.
     */
    private MediaServiceProxy mMediaServiceProxy;

    /**
     * Stores the proxy reference only; no service lookup happens here, so construction succeeds
     * even while the media service is not yet available.
     */
    public ProxyCamera(MediaServiceProxy mediaServiceProxy) {
        this.mMediaServiceProxy = mediaServiceProxy;
    }

    /**
     * Resolves the remote camera interface anew on every call, with no caching, so each public
     * method sees whatever binder getService returns at that moment. It returns null in three
     * distinct cases, each logged differently: no binder, asInterface yielding null, or the
     * getCameraOperation transaction failing. Callers treat all three alike.
     */
    private ICameraOperation getCameraOperation() {
        // getService can return null, for example before a connection exists; the check below
        // stops asInterface from being reached with that null.
        IBinder service = mMediaServiceProxy.getService();
        if (null == service) {
            MyLog.e(TAG, "getCameraOperation, fail service null");
            return null;
        }

        // The standard AIDL Stub.asInterface wraps the binder as an IMediaService, as a local
        // object or a proxy. The null check guards against an unusable result before it is
        // dereferenced.
        IMediaService mediaService = IMediaService.Stub.asInterface(service);
        if (null == mediaService) {
            MyLog.e(TAG, "getCameraOperation, fail mediaService null");
            return null;
        }

        // Fetching the camera interface is itself a remote transaction, so it can fail separately
        // from the later camera call that uses it.
        try {
            return mediaService.getCameraOperation();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getCameraOperation, fail RemoteException");
            return null;
        }
    }

    /**
     * Converts the service's int array into a boxed list. For example {0, 1} becomes [0, 1] in the
     * same order. An empty array gives an empty list rather than null, so null here means only
     * that the service or call failed.
     */
    @Override
    public List<Integer> getAllCameras() {
        MyLog.i(TAG, "getAllCameras");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
            MyLog.e(TAG, "getAllCameras, fail cameraOperation null");
            return null;
        }

        // Declared outside the try so the array can be checked and converted after the remote call
        // has returned.
        int[] allCameras;
        try {
            allCameras = cameraOperation.getAllCameras();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getAllCameras, fail RemoteException");
            return null;
        }
        // A remote implementation may return a null array. This check keeps the null from reaching
        // allCameras.length below, where it would throw.
        if (null == allCameras) {
            MyLog.e(TAG, "getAllCameras, fail allCameras null");
            return null;
        }

        // Presized to the array length, so the loop never has to grow the list.
        List<Integer> lstCameras = new ArrayList<Integer>(allCameras.length);
        for (int camera : allCameras) {
            lstCameras.add(Integer.valueOf(camera));
        }

        return lstCameras;
    }

    /**
     * Passes the remote boolean through as is. false is also the result when the service cannot be
     * reached, so false alone does not show whether the remote side ran.
     */
    @Override
    public boolean initCameraCapability() {
        MyLog.i(TAG, "initCameraCapability");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * type is forwarded without validation; which values are accepted is decided remotely. null
     * signals unreachable service or transport failure.
     */
    @Override
    public List<Format> getCameraCapability(int type) {
        MyLog.i(TAG, "getCameraCapability, type:" + type);

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
            MyLog.e(TAG, "getCameraCapability, fail cameraOperation null");
            return null;
        }

        try {
            return cameraOperation.getCameraCapability(type);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getCameraCapability, fail RemoteException");
            return null;
        }
    }

    /**
     * Failure to reach the service reads as false, the same as a remote answer of "not
     * customized".
     */
    @Override
    public boolean isCustomizeCamera() {
        MyLog.i(TAG, "isCustomizeCamera");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * CameraId is forwarded unchanged. An unreachable service yields false, so a caller cannot
     * read false as proof that the camera is closed.
     */
    @Override
    public boolean isCameraOpened(int CameraId) {
        MyLog.i(TAG, "isCameraOpened");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
            MyLog.e(TAG, "isCameraOpened, fail cameraOperation null");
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
     * Uses two distinct error codes: -3 when no camera interface could be obtained, and -1 when
     * the remote open call threw. Any other value, including other negatives, comes from the
     * remote implementation unaltered.
     */
    @Override
    public int open(int type) {
        MyLog.i(TAG, "open, type:" + type);

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
            MyLog.e(TAG, "open, fail cameraOperation null");
            // -3 marks "service not available", kept apart from the -1 below so a caller can tell
            // a missing connection from a failed transaction.
            return -3;
        }

        try {
            return cameraOperation.open(type);
        } catch (RemoteException e) {
            MyLog.e(TAG, "open, fail RemoteException");
            return -1;
        }
    }

    /**
     * Returns the remote boolean. Nothing is cleared locally, because this class holds no camera
     * handle.
     */
    @Override
    public boolean release() {
        MyLog.i(TAG, "release");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * Returns the remote list unchanged, without any conversion, unlike the area and int-array
     * methods further down.
     */
    @Override
    public List<Format> getSupportFormat() {
        MyLog.i(TAG, "getSupportFormat");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
            MyLog.e(TAG, "getSupportFormat, fail cameraOperation null");
            return null;
        }

        try {
            return cameraOperation.getSupportFormat();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getSupportFormat, fail RemoteException");
            return null;
        }
    }

    /**
     * The remote call's result is not read. true means only that the Surface was handed to the
     * service without a RemoteException.
     */
    @Override
    public boolean setPreviewDisplay(Surface surface) {
        MyLog.i(TAG, "setPreviewDisplay");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
            MyLog.e(TAG, "setPreviewDisplay, fail cameraOperation null");
            return false;
        }

        try {
            // Reaching the next line means the transaction completed, which is the only success
            // condition this method checks.
            cameraOperation.setPreviewDisplay(surface);
            return true;
        } catch (RemoteException e) {
            MyLog.e(TAG, "setPreviewDisplay, fail RemoteException");
            return false;
        }
    }

    /**
     * Has no return value, so an unreachable service or a RemoteException is visible only in the
     * log. The listener is then not registered, and the caller is not told.
     */
    @Override
    public void setCameraErrorListener(ICameraErrorAdaptor listener) {
        MyLog.i(TAG, "setCameraErrorListener");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * null on failure; whatever list the service returns, including an empty one, is passed
     * through unchanged.
     */
    @Override
    public List<Size> getSupportedPreviewSizes() {
        MyLog.i(TAG, "getSupportedPreviewSizes");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
            MyLog.e(TAG, "getSupportedPreviewSizes, fail cameraOperation null");
            return null;
        }

        try {
            return cameraOperation.getSupportedPreviewSizes();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getSupportedPreviewSizes, fail RemoteException");
            return null;
        }
    }

    /**
     * type reaches the remote getRecordVideoSizes unchanged; the info log does not record it.
     */
    @Override
    public List<Dimension> getRecordVideoSizes(int type) {
        MyLog.i(TAG, "getRecordVideoSizes");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
            MyLog.e(TAG, "getRecordVideoSizes, fail cameraOperation null");
            return null;
        }

        try {
            return cameraOperation.getRecordVideoSizes(type);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getRecordVideoSizes, fail RemoteException");
            return null;
        }
    }

    /**
     * Same delegation as getSupportedPreviewSizes, but queries the service's video-size list.
     */
    @Override
    public List<Size> getSupportedVideoSizes() {
        MyLog.i(TAG, "getSupportedVideoSizes");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
            MyLog.e(TAG, "getSupportedVideoSizes, fail cameraOperation null");
            return null;
        }

        try {
            return cameraOperation.getSupportedVideoSizes();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getSupportedVideoSizes, fail RemoteException");
            return null;
        }
    }

    /**
     * width and height are forwarded without range checks. Whether a given pair is accepted is
     * reported by the remote boolean.
     */
    @Override
    public boolean setPreviewSize(int width, int height) {
        MyLog.i(TAG, "setPreviewSize");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * Like setPreviewDisplay, success is inferred from the absence of a RemoteException rather
     * than from a remote result.
     */
    @Override
    public boolean startPreview() {
        MyLog.i(TAG, "startPreview");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
            MyLog.e(TAG, "startPreview, fail cameraOperation null");
            return false;
        }

        try {
            // The return value of the remote startPreview, if any, is not consulted; true follows
            // whenever this line completes.
            cameraOperation.startPreview();
            return true;
        } catch (RemoteException e) {
            MyLog.e(TAG, "startPreview, fail RemoteException");
            return false;
        }
    }

    /**
     * Unlike startPreview, this reports the remote boolean, so false can mean either a remote
     * refusal or a local failure to reach the service.
     */
    @Override
    public boolean stopPreview() {
        MyLog.i(TAG, "stopPreview");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * -1 is the failure sentinel for an unreachable service or RemoteException; other values are
     * the remote camera type unaltered.
     */
    @Override
    public int getCameraType() {
        MyLog.i(TAG, "getCameraType");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * direction is passed through as given. The computed orientation comes from the remote side,
     * with -1 on any local or transport failure.
     */
    @Override
    public int getDisplayOrientation(int direction) {
        MyLog.i(TAG, "getDisplayOrientation, direction:" + direction);

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * Mirrors getDisplayOrientation but asks for the recording rotation; failure handling and
     * sentinel are identical.
     */
    @Override
    public int getVideoRotation(int direction) {
        MyLog.i(TAG, "getVideoRotation, direction:" + direction);

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * rotation is forwarded as given with no normalization here; the remote boolean reports
     * whether it was applied.
     */
    @Override
    public boolean setRotation(int rotation) {
        MyLog.i(TAG, "setRotation, rotation:" + rotation);

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * degrees is passed unchanged to the remote call, so any range checking happens remotely.
     */
    @Override
    public boolean setDisplayOrientation(int degrees){
        MyLog.i(TAG,"setDisplayOrientation:" + degrees);

        ICameraOperation cameraOperation = getCameraOperation();
        if(null == cameraOperation){
            MyLog.e(TAG,"setDisplayOrientation, fail cameraOperation null");
            return false;
        }

        try{
            return cameraOperation.setDisplayOrientation(degrees);
        } catch (RemoteException e){
            MyLog.e(TAG,"setDisplayOrientation, fail RemoteException");
            return false;
        }
    }

    /**
     * The fmt string is sent to the service, which does the mapping to Format; this side only
     * relays it and returns null on failure.
     */
    @Override
    public Format transformFormat(String fmt) {
        MyLog.i(TAG, "transformFormat, format:" + fmt);

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
            MyLog.e(TAG, "transformFormat, fail cameraOperation null");
            return null;
        }

        try {
            return cameraOperation.transformFormat(fmt);
        } catch (RemoteException e) {
            MyLog.e(TAG, "transformFormat, fail RemoteException");
            return null;
        }
    }

    /**
     * White-balance getters and setters work as a pair: the getter returns a string or null, and
     * the setter takes a value that getSupportedWhiteBalance would list.
     */
    @Override
    public String getWhiteBalance() {
        MyLog.i(TAG, "getWhiteBalance");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * value is not checked against the supported list here; the remote boolean reports acceptance.
     */
    @Override
    public boolean setWhiteBalance(String value) {
        MyLog.i(TAG, "setWhiteBalance");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * null means no answer was obtained; an empty list from the service is passed through as is.
     */
    @Override
    public List<String> getSupportedWhiteBalance() {
        MyLog.i(TAG, "getSupportedWhiteBalance");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * Returns the remote flash mode string, or null when the service cannot be reached or the call
     * throws.
     */
    @Override
    public String getFlashMode() {
        MyLog.i(TAG, "getFlashMode");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * value is forwarded unchecked; compare with getSupportedFlashModes before calling if
     * rejection matters.
     */
    @Override
    public boolean setFlashMode(String value) {
        MyLog.i(TAG, "setFlashMode");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * Same pass-through as the other supported-value lists; no filtering or copying happens here.
     */
    @Override
    public List<String> getSupportedFlashModes() {
        MyLog.i(TAG, "getSupportedFlashModes");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * -1 signals failure; any zoom value the service returns is passed back unaltered.
     */
    @Override
    public int getZoom() {
        MyLog.i(TAG, "getZoom");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * value is not bounded by getMaxZoom here; bounds, if any, are applied remotely.
     */
    @Override
    public boolean setZoom(int value) {
        MyLog.i(TAG, "setZoom");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * false covers both "zoom not supported" and "service unreachable".
     */
    @Override
    public boolean isZoomSupported() {
        MyLog.i(TAG, "isZoomSupported");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * -1 on failure, which the caller has to tell apart from a real maximum.
     */
    @Override
    public int getMaxZoom() {
        MyLog.i(TAG, "getMaxZoom");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * Reports the remote flag, with false on any failure to reach the service.
     */
    @Override
    public boolean isSmoothZoomSupported() {
        MyLog.i(TAG, "isSmoothZoomSupported");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * Returns the current focus mode as reported remotely, or null on failure.
     */
    @Override
    public String getFocusMode() {
        MyLog.i(TAG, "getFocusMode");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * The mode string is relayed as is; whether it is valid is decided by the service.
     */
    @Override
    public boolean setFocusMode(String value) {
        MyLog.i(TAG, "setFocusMode");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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

    /**
     * Returns the remote list directly, with null meaning no answer.
     */
    @Override
    public List<String> getSupportedFocusModes() {
        MyLog.i(TAG, "getSupportedFocusModes");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * -1 on failure. A real remote count is passed through, including zero.
     */
    @Override
    public int getMaxNumFocusAreas() {
        MyLog.i(TAG, "getMaxNumFocusAreas");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * The remote boolean is relayed; failing to reach the service gives false.
     */
    @Override
    public boolean cancelAutoFocus() {
        MyLog.i(TAG, "cancelAutoFocus");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * Follows getMaxNumFocusAreas exactly, but for metering areas.
     */
    @Override
    public int getMaxNumMeteringAreas() {
        MyLog.i(TAG, "getMaxNumMeteringAreas");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * Returns the remote Size list unchanged, or null.
     */
    @Override
    public List<Size> getSupportedPictureSizes() {
        MyLog.i(TAG, "getSupportedPictureSizes");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
            MyLog.e(TAG, "getSupportedPictureSizes, fail cameraOperation null");
            return null;
        }

        try {
            return cameraOperation.getSupportedPictureSizes();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getSupportedPictureSizes, fail RemoteException");
            return null;
        }
    }

    /**
     * A single Size from the service, or null when the service cannot be reached or the call
     * throws.
     */
    @Override
    public Size getPictureSize() {
        MyLog.i(TAG, "getPictureSize");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
            MyLog.e(TAG, "getPictureSize, fail cameraOperation null");
            return null;
        }

        try {
            return cameraOperation.getPictureSize();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getPictureSize, fail RemoteException");
            return null;
        }
    }

    /**
     * width and height go to the service unchecked against getSupportedPictureSizes.
     */
    @Override
    public boolean setPictureSize(int width, int height) {
        MyLog.i(TAG, "setPictureSize");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * Boxes the remote int array into a list in the same order; for example {a, b, c} gives [a, b,
     * c]. An empty array yields an empty list, and a null array yields null.
     */
    @Override
    public List<Integer> getZoomRatios() {
        MyLog.i(TAG, "getZoomRatios");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
            MyLog.e(TAG, "getZoomRatios, fail cameraOperation null");
            return null;
        }

        int[] ratios;
        try {
            ratios = cameraOperation.getZoomRatios();
        } catch (RemoteException e) {
            MyLog.e(TAG,"getZoomRatios, fail RemoteException");
            return null;
        }
        if (null == ratios) {
            MyLog.e(TAG,"getZoomRatios, ratios null");
            return null;
        }

        // The indexed loop does the same job as the enhanced for in getAllCameras; the capacity is
        // set from ratios.length so the list never resizes.
        List<Integer> arrRatios = new ArrayList<Integer>(ratios.length);
        for (int i = 0; i < ratios.length; ++i) {
            arrRatios.add(Integer.valueOf(ratios[i]));
        }

        return arrRatios;
    }

    /**
     * Translates the service's Area list into Camera.Area objects with convertMediaAreas, so the
     * caller sees the platform type. A null list from the service becomes null without an error
     * log.
     */
    @Override
    public List<Camera.Area> getFocusAreas() {
        MyLog.i(TAG, "getFocusAreas");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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

        // Checked here and again inside convertMediaAreas; this early return skips the converter's
        // error log when the service legitimately reports no areas.
        if (null == mediaAreas) {
            return null;
        }

        List<Camera.Area> cameraAreas = convertMediaAreas(mediaAreas);
        return cameraAreas;
    }

    /**
     * Converts the caller's Camera.Area list into service Area objects before the remote call. The
     * conversion happens only after the service has been resolved, so nothing is built when it is
     * unreachable.
     */
    @Override
    public boolean setFocusAreas(List<Camera.Area> focusAreas) {
        MyLog.i(TAG, "setFocusAreas");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
            MyLog.e(TAG, "setFocusAreas, fail cameraOperation null");
            return false;
        }

        // A null focusAreas becomes null here and is still forwarded, leaving the meaning of a
        // null list to the remote implementation.
        List<Area> mediaAreas = convertCameraAreas(focusAreas);
        try {
            return cameraOperation.setFocusAreas(mediaAreas);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setFocusAreas, fail RemoteException");
            return false;
        }
    }

    /**
     * Builds a new list of Camera.Area, one per service Area, in iteration order, taking rect and
     * weight from each. A null input list returns null; a null element inside the list would throw
     * NullPointerException at the field access, and nothing here catches it.
     */
    private List<Camera.Area> convertMediaAreas(List<Area> mediaAreas) {
        if (null == mediaAreas) {
            MyLog.e(TAG, "convertMediaAreas, mediaAreas null");
            return null;
        }

        // Sized to the input so that, for example, three service areas fill three slots with no
        // reallocation.
        List<Camera.Area> cameraAreas = new ArrayList<Camera.Area>(mediaAreas.size());

        Iterator<Area> iterator = mediaAreas.iterator();
        Area mediaArea;
        while(iterator.hasNext()) {
            mediaArea = iterator.next();
            // Only rect and weight are carried over, because these are the two values the
            // Camera.Area constructor takes.
            cameraAreas.add(new Camera.Area(mediaArea.rect,mediaArea.weight));
        }

        return cameraAreas;
    }

    /**
     * Inverse of convertMediaAreas: each Camera.Area becomes a service Area with the same rect and
     * weight, in the same order. A null list returns null, and a null element would throw.
     */
    private List<Area> convertCameraAreas(List<Camera.Area> cameraAreas) {
        if (null == cameraAreas) {
            MyLog.e(TAG, "convertCameraAreas, cameraAreas null");
            return null;
        }

        List<Area> mediaAreas = new ArrayList<Area>(cameraAreas.size());

        Iterator<Camera.Area> iterator = cameraAreas.iterator();
        Camera.Area cameraArea;
        while(iterator.hasNext()) {
            cameraArea = iterator.next();
            mediaAreas.add(new Area(cameraArea.rect,cameraArea.weight));
        }

        return mediaAreas;
    }

    /**
     * Unlike getFocusAreas, there is no separate null check after the remote call; a null list
     * still yields null, because convertMediaAreas returns null for it, but it also logs an error.
     */
    @Override
    public List<Camera.Area> getMeteringAreas() {
        MyLog.i(TAG, "getMeteringAreas");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
            MyLog.e(TAG, "getMeteringAreas, fail cameraOperation null");
            return null;
        }

        List<Area> mediaAreas ;
        try {
            mediaAreas = cameraOperation.getMeteringAreas();
        } catch (RemoteException e){
            MyLog.e(TAG,"getMeteringAreas, fail RemoteException");
            return null;
        }
        // Any non-null list is converted element by element, so an empty remote list becomes an
        // empty Camera.Area list.
        List<Camera.Area> cameraAreas = convertMediaAreas(mediaAreas);
        return cameraAreas;
    }

    /**
     * Same flow as setFocusAreas: resolve the service, convert the caller's areas, then relay; a
     * null input is forwarded as null.
     */
    @Override
    public boolean setMeteringAreas(List<Camera.Area> meteringAreas) {
        MyLog.i(TAG, "setMeteringAreas");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
            MyLog.e(TAG, "setMeteringAreas, fail cameraOperation null");
            return false;
        }

        List<Area> mediaAreas = convertCameraAreas(meteringAreas);
        try {
            return cameraOperation.setMeteringAreas(mediaAreas);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setMeteringAreas, fail RemoteException");
            return false;
        }
    }

    /**
     * The callback adaptor is passed straight into the remote call, so the callbacks it receives
     * come from the service, not from this class.
     */
    @Override
    public boolean autoFocus(AutoFocusCallbackAdaptor cb) {
        MyLog.i(TAG, "autoFocus");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * Registers the move callback remotely, with false on local or transport failure; no local
     * record of the callback is kept.
     */
    @Override
    public boolean setAutoFocusMoveCallback(AutoFocusMoveCallbackAdaptor cb) {
        MyLog.i(TAG, "setAutoFocusMoveCallback");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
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
     * All five arguments, including the three callback adaptors, are relayed unchanged in the same
     * order; type and url are not validated here. The boolean shows only whether the remote call
     * accepted the request.
     */
    @Override
    public boolean takePicture(int type, String url,ShutterCallbackAdaptor shutter,PictureCallbackAdaptor raw,PictureCallbackAdaptor JPEG) {
        MyLog.i(TAG, "takePicture");

        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
            MyLog.e(TAG, "takePicture, fail cameraOperation null");
            return false;
        }

        try {
            return cameraOperation.takePicture(type,url,shutter,raw,JPEG);
        } catch (RemoteException e) {
            MyLog.e(TAG, "takePicture, fail RemoteException");
            return false;
        }
    }

    /**
     * Unlike most methods here, this one logs nothing on entry and returns nothing, so a failed
     * Bundle delivery shows up only as an error log.
     */
    @Override
    public void setParameters(Bundle param) {
        ICameraOperation cameraOperation = getCameraOperation();
        if (null == cameraOperation) {
            MyLog.e(TAG, "setParameters, fail CameraOperation null");
            return;
        }

        try {
            cameraOperation.setParameters(param);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setParameters, fail CameraOperation RemoteException");
        }

    }

    /**
     * enabled is relayed unchanged; the remote boolean reports whether the shutter-sound setting
     * was applied.
     */
    @Override
    public boolean enableShutterSound(boolean enabled){
        MyLog.i(TAG,"enableShutterSound, enabled:" + enabled);

        ICameraOperation cameraOperation = getCameraOperation();
        if(null == cameraOperation){
            MyLog.e(TAG,"enableShutterSound, fail cameraOperation null");
            return false;
        }

        try{
            return cameraOperation.enableShutterSound(enabled);
        }catch (RemoteException e){
            MyLog.e(TAG,"enableShutterSound, fail RemoteException");
            return false;
        }
   }

    /**
     * cameratype is forwarded as given; false covers both "not supported" and failure to reach the
     * service.
     */
    @Override
    public boolean getPlatformSupportRotate(int cameratype){
        MyLog.i(TAG, "getPlatformSupportRotate, cameraType:" + cameratype);
        ICameraOperation cameraOperation = getCameraOperation();
        if(null == cameraOperation){
            MyLog.e(TAG, "getPlatformSupportRotate, fail cameraOperation null");
            return false;
        }

        try{
            return cameraOperation.getPlatformSupportRotate(cameratype);
        } catch (RemoteException e){
            MyLog.e(TAG, "getPlatformSupportRotate, fail RemoteException");
            return false;
        }
    }

    /**
     * Forwards the camera type and preview width and height in the same order. As with the other
     * queries, false cannot be told apart from a failed lookup.
     */
    @Override
    public boolean isPreviewSizeSupportRotate(int cameratype, int w, int h){
        MyLog.i(TAG, "isPreviewSizeSupportRotate, cameraType = " + cameratype
        		+ "，w = " +w + ", h = " + h);
        ICameraOperation cameraOperation = getCameraOperation();
        if(null == cameraOperation){
            MyLog.e(TAG, "getPlatformSupportRotate, fail cameraOperation null");
            return false;
        }

        try{
            return cameraOperation.isPreviewSizeSupportRotate(cameratype, w, h);
        } catch(RemoteException e){
            MyLog.e(TAG, "isPreviewSizeSupportRotate, fail RemoteException");
            return false;
        }
    }
}
