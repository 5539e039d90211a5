/*
 * Wraps the legacy android.hardware.Camera API behind the ICameraNative interface for one camera
 * at a time, front or back. The constructor starts a worker HandlerThread and waits for its
 * Handler, then init maps facing to hardware ids in mCameraId (slot 0 back, slot 1 front). open
 * posts Camera.open to that worker, waits on a semaphore, caches the device Parameters in maParas
 * under the camera type, and registers preview resolutions with TerminalManager's common terminal
 * object. Most setters edit the cached Parameters for the current type and push them with
 * setParameters, while getters read that cache, some after refreshing it from the device. open
 * must succeed before nearly every other call; otherwise they log and return false, null or -1.
 */
package lte.trunk.tapp.media.camera;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import lte.trunk.tapp.media.Terminals.TerminalManager;
import lte.trunk.tapp.media.streaming.gl.FakeSurfaceHolder;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.PlatformInfo;
import lte.trunk.tapp.media.utils.TerminalCapability;
import lte.trunk.tapp.sdk.media.AutoFocusCallback;
import lte.trunk.tapp.sdk.media.AutoFocusMoveCallback;
import lte.trunk.tapp.sdk.media.Format;
import lte.trunk.tapp.sdk.media.PictureCallback;
import lte.trunk.tapp.sdk.media.ShutterCallback;
import lte.trunk.tapp.sdk.media.Size;
import lte.trunk.tapp.sdk.media.itf.ICameraErrorListener;

/**
 * Only open runs Camera.open on the worker thread; every other method calls the Camera object
 * directly on whatever thread invokes it.
 */
public final class NativeCamera implements lte.trunk.tapp.media.camera.ICameraNative {
    private final static String  TAG = "NativeCamera";

    /**
     * Log tag used only for the open-duration measurement written at the end of a successful open.
     */
    private static final String SP_KPI_TAG = "SP_KPI";

    private Camera mCamera = null;

    /**
     * Written by the worker runnable in open and read by the caller after the semaphore wait,
     * which makes the write visible: 0 success, -1 unknown failure, -2 when the open exception
     * carries the MDM message.
     */
    private int mCameraOpenResult = -1;

    /**
     * -1 while closed, else 0 (back) or 1 (front); it indexes both maParas and mCameraId, so
     * methods test it before touching either array.
     */
    private int   mCameraType = -1;

    /**
     * Filled in open with the info of the opened id and set to null by release;
     * getCameraOrientation reads it.
     */
    private Camera.CameraInfo   mCameraInfo = null;

    /**
     * Cached Parameters per camera type, slot 0 back and slot 1 front. Setters mutate the cached
     * object and push it, and getters mostly return what is cached, so the cache and not the
     * driver is what callers see.
     */
    private Camera.Parameters[] maParas = {null, null};

    /**
     * Hardware camera id per camera type, -1 when no camera with that facing was seen. When
     * several cameras share a facing, init keeps the highest index because later ids overwrite
     * earlier ones.
     */
    private int[] mCameraId = {-1, -1};

    /**
     * Bound to the worker looper inside onLooperPrepared; init refuses to run while it is still
     * null.
     */
    private Handler mWorkerHandler = null;

    private ICameraErrorListener mCameraErrorListener = null;

    /**
     * Read on each smooth-zoom event by zoomChangeListener, so replacing it later redirects events
     * without registering again.
     */
    private ICameraManager.IZoomChangeListener mZoomChangeCallback = null;

    /**
     * A new one-permit semaphore is created by each successful open; takePicture takes the permit
     * and passes the semaphore to the JPEG callback adapter, and release also releases a permit.
     */
    private Semaphore mTakePictureLock = null;

    /**
     * Keyed by format string; open and getSupportFormat replace it with the map returned by
     * TerminalManager, release clears it, and transformFormat looks entries up.
     */
    private ConcurrentHashMap<String, Format> mSupportResolutions
            = new ConcurrentHashMap<String, Format>();

    /**
     * The constructor blocks until the worker's Handler exists, so init and later open calls never
     * see mWorkerHandler as null. Handler() with no arguments binds to the calling thread's
     * looper, which inside onLooperPrepared is the worker thread.
     */
    public NativeCamera() {
        Semaphore lock = new Semaphore(0);
        HandlerThread handlerThread = new HandlerThread("nativeCamera_Thread") {
            @Override
            protected void onLooperPrepared() {
                mWorkerHandler = new Handler();
                // Releasing here, after the Handler is assigned, is what lets the constructor's
                // acquire return.
                lock.release();
            }
        };

        handlerThread.start();
        lock.acquireUninterruptibly();
        // The result is not kept; open calls init again and stops with -1 if it fails then.
        init();
    }

    public boolean isCustomizeCamera() {
        MediaLog.i(TAG, "isCustomizeCamera, this is NativeCamera!");
        return false;
    }

    /**
     * Returns false when a camera is already open, the worker is missing or the device reports no
     * cameras. Example: two cameras, id 0 facing back and id 1 facing front, gives mCameraId {0,
     * 1}. If getCameraInfo throws for an id, its CameraInfo keeps the default facing 0, which
     * equals CAMERA_FACING_BACK, so that id is written to slot 0.
     */
    public boolean init() {
        if (mCamera != null) {
            MediaLog.e(TAG, "init mCamera is not null");
            return false;
        }

        if (mWorkerHandler == null) {
            MediaLog.e(TAG, "init mWorkerHandler is null");
            return false;
        }

        int CameraNum = Camera.getNumberOfCameras();
        if (CameraNum <= 0) {
            MediaLog.e(TAG, "init camera, ERR, CameraNum: " + CameraNum);
            return false;
        }

        for (int i = 0; i < CameraNum; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            getCameraInfo(i, cameraInfo);

            if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
                mCameraId[1] = i;
            } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCameraId[0] = i;
            }
        }

        return true;
    }

    /**
     * Return codes: 0 opened, -1 init failure, camera already open or unknown open failure, -2
     * open rejected with the MDM message, -4 type above 1. The worker does the open; the caller
     * waits, then registers the camera's preview resolutions and capabilities with
     * TerminalManager.
     */
    public int open(int cameraType) {
        boolean CameraInitResult = init();
        if (CameraInitResult == false) {
            MediaLog.e(TAG, "open, CameraInitResult:" + CameraInitResult
                    + " , CAMERA_INIT_FAIL_UNKNOWNN_REASON");
            return -1;
        }

        // Only types 0 and 1 fit the two-slot arrays mCameraId and maParas.
        if (cameraType > 1) {
            MediaLog.e(TAG, "open, cameraType:" + cameraType
                    + " CAMERA_OPEN_FAIL_NOT_SUPPORTED_TYPE ");
            return -4;
        }

        if (mCamera != null) {
            MediaLog.e(TAG, "open, mCamera not null , CAMERA_OPEN_FAIL_UNKNOWNN_REASON");
            return -1;
        }

        // Reset before posting so a 0 left from an earlier open can never be returned for this
        // attempt.
        mCameraOpenResult = -1;
        long preTime = System.nanoTime();
        final Semaphore lock = new Semaphore(0);
        // The legacy API delivers Camera callbacks to the looper of the thread that called open,
        // so error, focus, zoom and picture callbacks for this camera all arrive on the worker
        // thread.
        mWorkerHandler.post(new Runnable() {
            public void run() {
                try {
                    MediaLog.i(TAG, "open, mWorkerHandler opening, mCameraId[cameraType]: "
                            + mCameraId[cameraType]);
                    // No camera with the requested facing was found by init; the finally block
                    // still releases the caller, mCamera stays null and open returns -1.
                    if (mCameraId[cameraType] < 0) {
                        MediaLog.e(TAG, "open, mWorkerHandler opening, ERR, CameraId illegal");
                        return;
                    }

                    mCamera = Camera.open(mCameraId[cameraType]);
                    MediaLog.i(TAG, "open, mWorkerHandler open ok");
                    mCameraType = cameraType;
                    // Registered right after the open so errors raised during the rest of setup
                    // reach mCameraErrorListener.
                    mCamera.setErrorCallback(mErrCallbackFromePlt);
                    // 获取当前的配置参数并缓存
                    maParas[mCameraType] = mCamera.getParameters();

                    if (maParas[mCameraType] != null) {
                        mCameraInfo = new Camera.CameraInfo();
                        getCameraInfo(mCameraId[cameraType], mCameraInfo);
                        mCameraOpenResult = 0;
                        MediaLog.i(TAG, "open, mWorkerHandler open camera success");
                    } else {
                        MediaLog.e(TAG, "open, mWorkerHandler getParameters, ERR, maParas["
                                + mCameraType + "] is null");
                    }
                } catch (RuntimeException ex) {
                    mCamera = null;
                    mCameraType = -1;
                    if ("Forbidden by MDM manager".equals(ex.getMessage())) {
                        mCameraOpenResult = -2;
                        MediaLog.e(TAG, "open fail, mCameraOpenResult ="
                                + " CAMERA_OPEN_FAIL_MDM_FORBIDDEN ");
                    } else {
                        mCameraOpenResult = -1;
                        MediaLog.e(TAG, "open, mCameraOpenResult ="
                                + " CAMERA_OPEN_FAIL_UNKNOWNN_REASON ");
                    }
                } finally {
                    // Releasing in finally means the caller is woken on success, early return and
                    // exception alike.
                    lock.release();
                }
            }
        });
        // Blocks until the runnable has finished; open must not be called on the worker thread
        // itself, because the posted runnable would queue behind the waiting call.
        lock.acquireUninterruptibly();

        // Success is judged by mCamera here, so a failed open returns whatever code the worker
        // stored.
        if (mCamera == null) {
            MediaLog.e(TAG, "open, open camera fail");
            return mCameraOpenResult;
        } else {
            // 打开成功后创建拍照锁
            mTakePictureLock = new Semaphore(1);
        }

        // 终端获取成功后的分辨率保存
        TerminalManager.getCommonTerminals().clearSizes();
        // Preview sizes come from TerminalManager rather than from maParas; the list is copied
        // into a new ArrayList before being stored under the current camera type.
        List<Size> sizeList = new ArrayList<Size>(TerminalManager.getCommonTerminals()
                .getSupportedPreviewSizeListAPI());

        TerminalManager.getCommonTerminals().storeSupportResolution(sizeList, mCameraType);

        // From here transformFormat and getSupportFormat work on the map TerminalManager returns.
        mSupportResolutions = TerminalManager.getCommonTerminals().getSupportResolutions();

        ConcurrentMap<Integer, List<Format>> capability = TerminalManager.getCommonTerminals()
                .getCameraPreviewCapability();
        // A null capability map ends open early with mCameraOpenResult, skipping the timing log
        // and the antibanding step.
        if (capability == null) {
            MediaLog.e(TAG, "open, capability is null!");
            return mCameraOpenResult;
        } else {
            // The capability entry is written only the first time this camera type is opened: the
            // old entry is deleted and the current resolutions set; either call failing is only
            // logged, and an empty resolution list leaves capability unchanged.
            if (capability.containsKey(mCameraType) == false) {
                List<Format> supportFormat = new ArrayList<Format>(TerminalManager
                        .getCommonTerminals().getSupportResolutions().values());

                if (supportFormat.isEmpty() == true) {
                    MediaLog.i(TAG, "open, supportFormat empty:" + mCameraType);
                } else {
                    boolean resultTemp1 = TerminalManager.getCommonTerminals()
                            .deleteCameraPreviewCapability(mCameraType);
                    boolean resultTemp = TerminalManager.getCommonTerminals()
                            .setCameraPreviewCapability(mCameraType, supportFormat);

                    if ((resultTemp1 == false) || (resultTemp == false)) {
                        MediaLog.e(TAG, "open, deleteCamera:" + resultTemp1 + ",setCamera:"
                                + resultTemp);
                    }
                }
            }
        }

        long nowTime = System.nanoTime();
        // nanoTime differences are nanoseconds, so dividing by 1000 * 1000 gives milliseconds;
        // 350,000,000 ns becomes 350 ms.
        long durTime = (nowTime - preTime) / (1000 * 1000);
        MediaLog.dd(SP_KPI_TAG, "[Media][OPEN_CAMERA]: " + durTime + "ms");
        TerminalManager.getCommonTerminals().printSupportedResolution(mCameraType);
        // The antibanding value is only written into the cached Parameters; it reaches the device
        // with the next push, such as the one in startPreview. getCameraParas replaces the cache
        // from the device, so calling it first discards this value.
        if (PlatformInfo.isTDTerminalsPublic()) {
            MediaLog.i(TAG, "open, this is TDTerminalsPublic, do nothing");
        } else if (PlatformInfo.isAltaniaTerminal()) {
            maParas[mCameraType].setAntibanding("auto");
        }
        MediaLog.i(TAG, "open camera end, success! ");
        return 0;
    }

    /**
     * Releases the device on the caller's thread and clears type, info and resolutions; maParas
     * and mCameraId keep their values and are overwritten by the next init and open. Releasing the
     * picture semaphore lets a takePicture that is waiting in tryAcquire go on.
     */
    public void release() {
        if (mCamera == null) {
            MediaLog.w(TAG, "release, mCamera is null");
            return;
        }

        MediaLog.i(TAG, "release camera.release() begin");
        mCamera.release();
        MediaLog.i(TAG, "release camera.release() end");
        mCamera = null;
        mCameraType = -1;
        mCameraInfo = null;
        mSupportResolutions.clear();
        // 释放拍照锁
        if (mTakePictureLock != null) {
            mTakePictureLock.release();
        }
        MediaLog.i(TAG, "release camera end");
    }

    public void setCameraErrorListener(ICameraErrorListener listener) {
        mCameraErrorListener = listener;
    }

    /**
     * Fetches fresh Parameters from the device on every call and replaces the cached slot with
     * them, so any edits made to the old cached object and not yet pushed are lost.
     */
    private Camera.Parameters getCameraParas() {
        if (mCamera == null) {
            MediaLog.e(TAG, "getCameraParas, mCamera is null, need open first");
            return null;
        }

        if (-1 == mCameraType) {
            MediaLog.e(TAG, "getCameraParas, mCameraType -1");
            return null;
        }

        maParas[mCameraType] = mCamera.getParameters();
        return (maParas[mCameraType]);
    }

    /**
     * With null, pushes the cached Parameters and returns false if the device rejects them. With a
     * value, the push failure is only logged, the argument becomes the cache anyway and the result
     * is true; it is false only when no camera is open.
     */
    private boolean setCameraParas(Camera.Parameters paras) {
        if (mCamera == null) {
            MediaLog.e(TAG, "setCameraParas, mCamera is null, need open first");
            return false;
        }

        if (null == paras) {
            try {
                mCamera.setParameters(maParas[mCameraType]);
                return true;
            } catch (RuntimeException ex) {
                MediaLog.e(TAG, "setCameraParas, ERR_0, RuntimeException" + ex.getMessage());
                return false;
            }
        }

        try {
            mCamera.setParameters(paras);
        } catch (RuntimeException ex) {
            MediaLog.e(TAG, "setCameraParas, ERR_1, RuntimeException" + ex.getMessage());
        }

        maParas[mCameraType] = paras;
        return true;
    }

    /**
     * Parameters.setRotation throws IllegalArgumentException for values other than 0, 90, 180 and
     * 270; that is logged and the unchanged cache is still pushed, so the result reflects only the
     * push.
     */
    public boolean setRotation(int rotation) {
        MediaLog.i(TAG, "setRotation, " + rotation);
        if ((mCamera == null) || (-1 == mCameraType)) {
            MediaLog.e(TAG, "setRotation, mCamera or mCameraType[" + mCameraType + "] is null");
            return false;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "setRotation, mCamera or maParas[" + mCameraType + "] is null");
            return false;
        }

        try {
            maParas[mCameraType].setRotation(rotation);
        } catch (IllegalArgumentException ex) {
            MediaLog.e(TAG, "setRotation, ERR, IllegalArgumentException " + ex.getMessage());
        }

        return setCameraParas(maParas[mCameraType]);
    }

    /**
     * Returns null for an unknown key, and for every key after release has cleared the map.
     */
    public Format transformFormat(String format) {
        MediaLog.i(TAG, "transformFormat, " + format);
        return mSupportResolutions.get(format);
    }

    /**
     * The size is not checked against the supported list here; a size the device rejects still
     * ends up in the cache, and getVideoWidth and getVideoHeight then report it.
     */
    public boolean setPreviewSize(int width, int height) {
        MediaLog.i(TAG, "setPreviewSize, " + width + "x" + height);
        if ((mCamera == null) || (-1 == mCameraType)) {
            MediaLog.e(TAG, "setPreviewSize, mCamera or mCameraType[" + mCameraType + "] is null");
            return false;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "setPreviewSize, mCamera or maParas[" + mCameraType + "] is null");
            return false;
        }

        maParas[mCameraType].setPreviewSize(width, height);
        return setCameraParas(maParas[mCameraType]);
    }

    /**
     * pSize must not be null, since its fields are read without a check.
     */
    public boolean setPictureSize(Size pSize) {
        MediaLog.i(TAG, "setPictureSize, " + pSize);
        if ((mCamera == null) || (-1 == mCameraType)) {
            MediaLog.e(TAG, "setPictureSize, mCamera or mCameraType[" + mCameraType + "] is null");
            return false;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "setPictureSize, mCamera or maParas[" + mCameraType + "] is null");
            return false;
        }

        maParas[mCameraType].setPictureSize(pSize.width, pSize.height);
        return setCameraParas(maParas[mCameraType]);
    }

    /**
     * getCameraParas refreshes maParas from the device first, so the size read from the slot is
     * current; it is then copied into the SDK Size type.
     */
    public Size getPictureSize() {
        if (mCamera == null) {
            MediaLog.e(TAG, "getPictureSize, mCamera is null");
            return null;
        }

        if (getCameraParas() == null) {
            MediaLog.e(TAG, "getPictureSize，getCameraParas is null");
            return null;
        }

        android.hardware.Camera.Size cameraSize = maParas[mCameraType].getPictureSize();
        if (null == cameraSize) {
            MediaLog.e(TAG, "getPictureSize, cameraSize is null");
            return null;
        }

        Size size = new lte.trunk.tapp.sdk.media.Size(cameraSize.width, cameraSize.height);
        MediaLog.i(TAG, "getPictureSize:" + size);
        return size;
    }

    /**
     * Reads the picture sizes from the freshly refreshed Parameters and converts them to SDK Size
     * objects.
     */
    public List<Size> getSupportedPictureSizes() {
        if (mCamera == null) {
            MediaLog.e(TAG, "getSupportedPictureSizes, mCamera is null");
            return null;
        }

        if (getCameraParas() == null) {
            MediaLog.e(TAG, "getSupportedPictureSizes, getCameraParas is null");
            return null;
        }

        List<android.hardware.Camera.Size> cameraSizes = maParas[mCameraType]
                .getSupportedPictureSizes();

        if (null == cameraSizes) {
            MediaLog.e(TAG, "getSupportedPictureSizes, cameraSizes null");
            return null;
        }

        List<Size> sizes = convertSize(cameraSizes);
        return sizes;
    }

    /**
     * Builds a list of the same length and order, one SDK Size per camera size; null input gives
     * null.
     */
    private List<Size> convertSize(List<android.hardware.Camera.Size> cameraSizes) {
        if (null == cameraSizes) {
            MediaLog.e(TAG, "convertSize, cameraSizes null");
            return null;
        }

        List<Size> sizes = new ArrayList<Size>(cameraSizes.size());
        Iterator<android.hardware.Camera.Size> iterator = cameraSizes.iterator();
        while (iterator.hasNext()) {
            android.hardware.Camera.Size cameraSize = iterator.next();
            sizes.add(new Size(cameraSize.width, cameraSize.height));
        }
        return sizes;
    }

    /**
     * The getCameraParas call only checks the camera and refreshes the cache; the list returned
     * comes from TerminalManager, the same source open registered, not from the device Parameters.
     */
    public List<Size> getSupportedPreviewSizes() {
        if (mCamera == null) {
            MediaLog.e(TAG, "getSupportedPreviewSizes, mCamera is null");
            return null;
        }

        if (getCameraParas() == null) {
            MediaLog.e(TAG, "getSupportedPreviewSizes, getCameraParas is null");
            return null;
        }

        List<Size> sizeList = TerminalManager.getCommonTerminals()
                .getSupportedPreviewSizeListAPI();

        if (null == sizeList) {
            MediaLog.e(TAG, "getSupportedPreviewSizes, sizeList null");
            return null;
        }

        return sizeList;
    }

    /**
     * Queries the device directly and leaves the cache alone; Parameters.getSupportedVideoSizes
     * returns null when the camera has no separate video output, and both null and an empty list
     * are reported as null.
     */
    public List<Size> getSupportedVideoSizes() {
        if (mCamera == null) {
            MediaLog.e(TAG, "getSupportedVideoSizes, mCamera null");
            return null;
        }

        Camera.Parameters parameters = mCamera.getParameters();
        if (null == parameters) {
            MediaLog.e(TAG, "getSupportedVideoSizes, para null");
            return null;
        }

        List<android.hardware.Camera.Size> cameraSizes = parameters.getSupportedVideoSizes();
        if (null == cameraSizes) {
            MediaLog.e(TAG, "getSupportedVideoSizes, cameraSizes null");
            return null;
        }

        List<Size> sizes = convertSize(cameraSizes);
        if ((sizes == null) || (sizes.isEmpty())) {
            MediaLog.e(TAG, "getSupportedVideoSizes, sizes null or empty");
            return null;
        }

        return sizes;
    }

    /**
     * Reads the cached preview size, so it shows the last value set through this class even if the
     * device rejected it; 720 is returned when closed and 0 when no preview size is cached.
     */
    public int getVideoWidth() {
        if ((mCamera == null) || (-1 == mCameraType) || (maParas[mCameraType] == null)) {
            MediaLog.e(TAG, "getVideoWidth mCamera or maParas[" + mCameraType + "] is null");
            return 720;
        }

        if (maParas[mCameraType].getPreviewSize() == null) {
            MediaLog.e(TAG, "getVideoWidth: getPreviewSize is null");
            return 0;
        } else {
            return (maParas[mCameraType].getPreviewSize().width);
        }
    }

    /**
     * Mirrors getVideoWidth with the height of the cached preview size.
     */
    public int getVideoHeight() {
        if ((mCamera == null) || (-1 == mCameraType) || (maParas[mCameraType] == null)) {
            MediaLog.e(TAG, "getVideoHeight mCamera or maParas[" + mCameraType + "] is null");
            return 720;
        }
        if (maParas[mCameraType].getPreviewSize() == null) {
            MediaLog.e(TAG, "getVideoHeight: getPreviewSize is null");
            return 0;
        } else {
            return (maParas[mCameraType].getPreviewSize().height);
        }
    }

    /**
     * getPreviewFpsRange fills the array with minimum and maximum frame rates scaled by 1000, so
     * 15 to 30 fps reads as {15000, 30000} and this returns 15000.
     */
    public int getVideoMinFrameRate() {
        if ((mCamera == null) || (-1 == mCameraType) || (maParas[mCameraType] == null)) {
            MediaLog.e(TAG, "getVideoMinFrameRate mCamera or maParas[" + mCameraType + "] is null");
            return 720;
        }

        int[] range = {0, 0};
        maParas[mCameraType].getPreviewFpsRange(range);
        return range[0];
    }

    /**
     * Index 1 of the same range holds the maximum, 30000 in that example.
     */
    public int getVideoMaxFrameRate() {
        if ((mCamera == null) || (-1 == mCameraType) || (maParas[mCameraType] == null)) {
            MediaLog.e(TAG, "getVideoMaxFrameRate mCamera or maParas[" + mCameraType
                    + "] is null");
            return 720;
        }

        int[] range = {0, 0};
        maParas[mCameraType].getPreviewFpsRange(range);
        return range[1];
    }

    /**
     * IOException from the Camera call is passed on to the caller.
     */
    public boolean setPreviewDisplay(SurfaceHolder surfaceHd) throws IOException {
        MediaLog.i(TAG, "setPreviewDisplay, surfaceHd");
        if (mCamera == null) {
            MediaLog.e(TAG, "setPreviewDisplay, surfaceHd, mCamera is null");
            return false;
        }

        mCamera.setPreviewDisplay(surfaceHd);
        return true;
    }

    /**
     * Camera.setPreviewDisplay takes a SurfaceHolder, so a bare Surface is wrapped in
     * FakeSurfaceHolder; null clears the preview display.
     */
    public boolean setPreviewDisplay(Surface surface) throws IOException {
        MediaLog.i(TAG, "setPreviewDisplay surface");
        if (mCamera == null) {
            MediaLog.e(TAG, "setPreviewDisplay, mCamera is null");
            return false;
        }

        if (null == surface) {
            mCamera.setPreviewDisplay(null);
        } else {
            mCamera.setPreviewDisplay(new FakeSurfaceHolder(surface));
        }
        
        return true;
    }

    /**
     * Finishes the cached Parameters in a fixed order (preview format, display orientation,
     * rotation and ZSL keys, hints), pushes them once, then starts the preview. A rejected push is
     * only logged, the preview is still started and the result is true.
     */
    public boolean startPreview() {
        if (mCamera == null) {
            MediaLog.e(TAG, "startPreview mCamera is null！");
            return false;
        }

        // 根据视频平台适配配置分辨率格式
        if (TerminalManager.getCommonTerminals().getPreviewFormat() == 1) {
            // 设置为yuyv格式
            maParas[mCameraType].setPreviewFormat(ImageFormat.YUY2);
            MediaLog.i(TAG, "startPreview, this is yuyv");
        } else {
            // 设置为NV21格式
            maParas[mCameraType].setPreviewFormat(ImageFormat.NV21);
            MediaLog.i(TAG, "startPreview, this is NV21");
        }

        // Runs before the display orientation and the platform rotate degree are read, so both
        // getters see its result.
        TerminalManager.getCommonTerminals().updateRotationPara();
        setDisplayOrientation(TerminalManager.getCommonTerminals().getDisplayOrientation());

        int platformdegree =
                TerminalManager.getCommonTerminals().getPlatformRotateDegree();
        // 可用平台旋转接口时设置rotation，否则设置video-rotation参数
        if (TerminalCapability.isUsePlatformSetRotationApi()) {
            try {
                maParas[mCameraType].setRotation(platformdegree);
            } catch (IllegalArgumentException ex) {
                MediaLog.e(TAG, "startPreview, ERR, setRotation IllegalArgumentException");
            }

            // The ZSL choice uses the cached preview size: after setPreviewSize(1920, 1080)
            // zsl-mode is "on", while 1280x720 gives "off"; zsl-mode-supported is "true" either
            // way.
            int videoWidth = getVideoWidth();
            int videoHeight = getVideoHeight();
            if ((1920 == videoWidth) && (1080 == videoHeight)) {
                maParas[mCameraType].set("zsl-mode", "on");
                maParas[mCameraType].set("zsl-mode-supported", "true");
            } else {
                maParas[mCameraType].set("zsl-mode", "off");
                maParas[mCameraType].set("zsl-mode-supported", "true");
            }
        } else {
            // Without the platform rotation API, the same degree goes into the "video-rotation"
            // key instead of the JPEG rotation.
            maParas[mCameraType].set("video-rotation", platformdegree);
        }

        // Both keys are rewritten on every start, so a frame rate set earlier through
        // setParameters is replaced by 25 here.
        maParas[mCameraType].set("recording-hint", "true");
        maParas[mCameraType].set("preview-frame-rate", 25);

        try {
            mCamera.setParameters(maParas[mCameraType]);
        } catch (RuntimeException ex) {
            MediaLog.e(TAG, "startPreview, ERR, RuntimeException" + ex.getMessage());
        }

        // Camera.startPreview can throw RuntimeException, which is not caught here and reaches the
        // caller.
        mCamera.startPreview();
        MediaLog.i(TAG, "startPreview, out, mPlatformRotateDegree: " + platformdegree);
        return true;
    }

    public boolean stopPreview() {
        MediaLog.i(TAG, "stopPreview");
        if (mCamera == null) {
            MediaLog.e(TAG, "stopPreview, mCamera is null");
            return false;
        }

        mCamera.stopPreview();
        MediaLog.i(TAG, "stopPreview, out");
        return true;
    }

    /**
     * Re-reads the resolution map from TerminalManager, copies its values and sorts them by pixel
     * count, smallest first: 640x480 (307200) comes before 1280x720 (921600).
     */
    public List<Format> getSupportFormat() {
        MediaLog.i(TAG, "getSupportFormat");
        mSupportResolutions = TerminalManager.getCommonTerminals().getSupportResolutions();
        List<Format> supportFmts = new ArrayList<Format>(mSupportResolutions.values());
        Collections.sort(supportFmts, new Comparator<Format>() {
            public int compare(Format fmt1, Format fmt2) {
                return fmt1.width * fmt1.height - fmt2.width * fmt2.height;
            }
        });
        return supportFmts;
    }

    /**
     * The SDK callback is wrapped so the result reaches cb on the worker looper; a null cb is
     * accepted and only logged when focusing ends, and a RemoteException from cb is logged and
     * dropped.
     */
    public boolean autoFocus(final AutoFocusCallback cb) {
        MediaLog.i(TAG, "autoFocus");
        if (mCamera == null) {
            MediaLog.e(TAG, "autoFocus mCamera is null");
            return false;
        }

        android.hardware.Camera.AutoFocusCallback callback =
                new android.hardware.Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (null == cb) {
                            MediaLog.e(TAG, "autoFocus, cb null");
                            return;
                        }

                        try {
                            cb.onAutoFocus(success);
                        } catch (RemoteException ex) {
                            MediaLog.e(TAG, "autoFocus, ERR " + ex);
                        }
                    }
                };

        mCamera.autoFocus(callback);
        return true;
    }

    /**
     * Stops any autofocus in progress on the device.
     */
    public boolean cancelAutoFocus() {
        MediaLog.i(TAG, "cancelAutoFocus");
        if (mCamera == null) {
            MediaLog.e(TAG, "cancelAutoFocus mCamera is null");
            return false;
        }

        mCamera.cancelAutoFocus();
        return true;
    }

    /**
     * Same wrapping as autoFocus, for the start and stop of continuous focus movement; a null cb
     * is logged on each event.
     */
    public boolean setAutoFocusMoveCallback(final AutoFocusMoveCallback cb) {
        MediaLog.i(TAG, "setAutoFocusMoveCallback");
        if (mCamera == null) {
            MediaLog.e(TAG, "setAutoFocusMoveCallback mCamera is null");
            return false;
        }

        android.hardware.Camera.AutoFocusMoveCallback callback =
                new android.hardware.Camera.AutoFocusMoveCallback() {
                    @Override
                    public void onAutoFocusMoving(boolean start, Camera camera) {
                        if (null == cb) {
                            MediaLog.e(TAG, "setAutoFocusMoveCallback, cb null");
                            return;
                        }

                        try {
                            cb.onAutoFocusMoving(start);
                        } catch (RemoteException ex) {
                            MediaLog.e(TAG, "setAutoFocusMoveCallback, ERR " + ex);
                        }
                    }
                };

        mCamera.setAutoFocusMoveCallback(callback);
        return true;
    }

    /**
     * 拍照
     * 
     * @param degrees 需要旋转的角度
     * @param filePath 照片存储的绝对路径
     * @param mediaShutter 用于触发快门声，UI显示快照等
     * @param raw 用于获取返回的原始采样数据
     * @param jpeg 用于获取返回的JPEG数据
     * @return true：拍照请求发送成功；false：拍照请求发送失败
     */
    public boolean takePicture(int degrees, String filePath, final ShutterCallback mediaShutter,
            final PictureCallback raw, final PictureCallback jpeg) {
    	// Refuses a missing camera or path, takes the picture permit within three seconds, wraps
    	// the three SDK callbacks and starts the capture; true means only that the request was
    	// sent.
    	MediaLog.i(TAG, "takePicture");
        if (mCamera == null) {
        	MediaLog.e(TAG, "takePicture, mCamera null");
            return false;
        }

        if (filePath == null) {
        	MediaLog.e(TAG, "takePicture, filePath null");
        	return false;
        }

        boolean isAcquired = true;
        try {
            // 锁为1代表允许拍照，如果锁为0代表仍在拍照，如果3秒内没有取到锁说明可能出现告警
            isAcquired = mTakePictureLock.tryAcquire(3, TimeUnit.SECONDS);
        } catch (InterruptedException e1) {
        	MediaLog.e(TAG, "takePicture", e1);
            return false;
        }
        MediaLog.i(TAG, "takePicture, isAcquired:" + isAcquired);
        
        if (!isAcquired) {
            // 本次忽略避免异常
            mTakePictureLock.release();
            return false;
        }
        
        // The adapters translate Camera callbacks into the SDK callbacks; the JPEG adapter also
        // receives the rotation, file path and the picture semaphore.
        Camera.ShutterCallback cameraShutter = new NativeCameraShutterCallback(mediaShutter);

        NativeCameraPictureCallbackRaw callbackRaw = new NativeCameraPictureCallbackRaw(raw);
        
        NativeCameraPictureCallbackJpeg callbackJpeg = new NativeCameraPictureCallbackJpeg(degrees,
                filePath, jpeg, mTakePictureLock);
        // The postview slot is null; the legacy API calls shutter, raw and JPEG callbacks in that
        // order on the worker looper.
        mCamera.takePicture(cameraShutter, callbackRaw, null, callbackJpeg);
        MediaLog.i(TAG, "takePicture end");
        return true;
    }

    /**
     * Callers that use the raw Camera directly bypass maParas, so the cached Parameters do not see
     * their changes until getCameraParas refreshes them.
     */
    public Object getCamera() {
        return mCamera;
    }

    public int getCameraType() {
        return mCameraType;
    }

    /**
     * Reports the sensor orientation captured at open, one of 0, 90, 180 or 270; -1 when closed or
     * after release.
     */
    public int getCameraOrientation() {
        if (mCameraInfo == null) {
            MediaLog.e(TAG, "getCameraOrientation, mCameraInfo is null");
            return -1;
        }
        MediaLog.i(TAG, "getCameraOrientation, mCurOrientation: " + mCameraInfo.orientation);
        return mCameraInfo.orientation;
    }

    /**
     * Reads the cached Parameters without asking the device, so it returns the last value cached
     * here.
     */
    public String getWhiteBalance() {
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "getWhiteBalance, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return null;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "getWhiteBalance, maParas null");
            return null;
        }

        return maParas[mCameraType].getWhiteBalance();
    }

    /**
     * Edits the cache and pushes it; a rejected push is only logged and the method still returns
     * true, with the value left in the cache.
     */
    public boolean setWhiteBalance(String value) {
        MediaLog.i(TAG, "setWhiteBalance, " + value);
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "setWhiteBalance, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return false;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "setWhiteBalance, para null");
            return false;
        }

        maParas[mCameraType].setWhiteBalance(value);
        try {
            mCamera.setParameters(maParas[mCameraType]);
        } catch (RuntimeException ex) {
            MediaLog.e(TAG, "setWhiteBalance, ERR, RuntimeException");
        }

        return true;
    }

    /**
     * Supported values come from the cached Parameters captured at open or at the last refresh.
     */
    public List<String> getSupportedWhiteBalance() {
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "getSupportedWhiteBalance inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return null;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "getSupportedWhiteBalance, para null");
            return null;
        }

        return maParas[mCameraType].getSupportedWhiteBalance();
    }

    /**
     * Cached read, as with white balance.
     */
    public String getFlashMode() {
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "getFlashMode, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return null;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "getFlashMode, paras null");
            return null;
        }

        return maParas[mCameraType].getFlashMode();
    }

    /**
     * Same cache-then-push pattern as setWhiteBalance; true even when the device rejects the mode.
     */
    public boolean setFlashMode(String value) {
        MediaLog.i(TAG, "setFlashMode, " + value);
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "setFlashMode, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return false;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "setFlashMode, paras null");
            return false;
        }

        maParas[mCameraType].setFlashMode(value);
        try {
            mCamera.setParameters(maParas[mCameraType]);
        } catch (RuntimeException ex) {
            MediaLog.e(TAG, "setFlashMode, ERR, RuntimeException" + ex.getMessage());
        }

        return true;
    }

    /**
     * Null also comes back from Parameters when the device has no flash.
     */
    public List<String> getSupportedFlashModes() {
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "getSupportedFlashModes, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return null;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "getSupportedFlashModes, paras null");
            return null;
        }

        return maParas[mCameraType].getSupportedFlashModes();
    }

    /**
     * Zoom is an index from 0 to getMaxZoom, read from the cache; -1 when closed.
     */
    public int getZoom() {
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "getZoom inter para error, mCamera:" + mCamera + ", mCameraType:"
                    + mCameraType);
            return -1;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "getZoom, paras null");
            return -1;
        }

        return maParas[mCameraType].getZoom();
    }

    /**
     * Writes the index into the cache and pushes it; a failed push is only logged.
     */
    public boolean setZoom(int value) {
        MediaLog.i(TAG, "setZoom, " + value);
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "setZoom inter para error, mCamera:" + mCamera + ", mCameraType:"
                    + mCameraType);
            return false;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "setZoom, paras null");
            return false;
        }

        maParas[mCameraType].setZoom(value);
        try {
            mCamera.setParameters(maParas[mCameraType]);
        } catch (RuntimeException ex) {
            MediaLog.e(TAG, "setZoom, ERR, RuntimeException");
        }

        return true;
    }

    public boolean isZoomSupported() {
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "isZoomSupported, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return false;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "isZoomSupported, paras null");
            return false;
        }

        return maParas[mCameraType].isZoomSupported();
    }

    /**
     * Upper bound of the zoom index, -1 when closed.
     */
    public int getMaxZoom() {
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "getMaxZoom, inter para error, mCamera:" + mCamera + ", mCameraType:"
                    + mCameraType);
            return -1;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "getMaxZoom, paras null");
            return -1;
        }

        return maParas[mCameraType].getMaxZoom();
    }

    /**
     * Each entry is the zoom ratio times 100 for the index at the same position, so 100 means 1.0x
     * and 250 means 2.5x.
     */
    public List<Integer> getZoomRatios() {
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "getZoomRatios, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return null;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "getZoomRatios, paras null");
            return null;
        }

        return maParas[mCameraType].getZoomRatios();
    }

    /**
     * Smooth zoom is the only zoom path that triggers OnZoomChangeListener events.
     */
    public boolean isSmoothZoomSupported() {
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "isSmoothZoomSupported, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return false;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "isSmoothZoomSupported, paras null");
            return false;
        }

        return maParas[mCameraType].isSmoothZoomSupported();
    }

    /**
     * Stores the listener and registers the shared zoomChangeListener with the camera; passing
     * null keeps the camera listener registered but drops its events.
     */
    public boolean setZoomChangeListener(ICameraManager.IZoomChangeListener listener) {
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "setZoomChangeListener, inter para error: mCamera:" + mCamera
                    + " mCameraType:" + mCameraType);
            return false;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "setZoomChangeListener, paras null");
            return false;
        }

        mZoomChangeCallback = listener;

        mCamera.setZoomChangeListener(zoomChangeListener);
        return true;
    }

    /**
     * Cached read of the focus mode.
     */
    public String getFocusMode() {
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "getFocusMode inter para error, mCamera:" + mCamera + ", mCameraType:"
                    + mCameraType);
            return null;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "getFocusMode, paras null");
            return null;
        }

        return maParas[mCameraType].getFocusMode();
    }

    /**
     * Cache-then-push, returning true even when the device rejects the mode.
     */
    public boolean setFocusMode(String value) {
        MediaLog.i(TAG, "setFocusMode, " + value);
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "setFocusMode, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return false;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "setFocusMode, paras null");
            return false;
        }

        maParas[mCameraType].setFocusMode(value);
        try {
            mCamera.setParameters(maParas[mCameraType]);
        } catch (RuntimeException ex) {
            MediaLog.e(TAG, "setFocusMode, ERR, RuntimeException" + ex.getMessage());
        }

        return true;
    }

    /**
     * Supported modes from the cached Parameters.
     */
    public List<String> getSupportedFocusModes() {
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "getSupportedFocusModes, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return null;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "getSupportedFocusModes, paras null");
            return null;
        }

        return maParas[mCameraType].getSupportedFocusModes();
    }

    /**
     * 0 from Parameters means focus areas are not supported; -1 means the camera is closed.
     */
    public int getMaxNumFocusAreas() {
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "getMaxNumFocusAreas inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return -1;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "getMaxNumFocusAreas, paras null");
            return -1;
        }

        return maParas[mCameraType].getMaxNumFocusAreas();
    }

    /**
     * Cached read; null when closed or when no areas are set.
     */
    public List<Camera.Area> getFocusAreas() {
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "getFocusAreas, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return null;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "getFocusAreas, paras null");
            return null;
        }

        return maParas[mCameraType].getFocusAreas();
    }

    /**
     * Area coordinates run from -1000 to 1000 over the field of view; a push error is logged and
     * true is still returned.
     */
    public boolean setFocusAreas(List<Camera.Area> focusAreas) {
        MediaLog.i(TAG, "setFocusAreas");
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "setFocusAreas, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return false;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "setFocusAreas, paras null");
            return false;
        }

        maParas[mCameraType].setFocusAreas(focusAreas);
        try {
            mCamera.setParameters(maParas[mCameraType]);
        } catch (RuntimeException ex) {
            MediaLog.e(TAG, "setFocusAreas, ERR, RuntimeException" + ex.getMessage());
        }

        return true;
    }

    /**
     * 0 from Parameters means metering areas are not supported; -1 means the camera is closed.
     */
    public int getMaxNumMeteringAreas() {
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "getMaxNumMeteringAreas inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return -1;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "getMaxNumMeteringAreas, paras null");
            return -1;
        }

        return maParas[mCameraType].getMaxNumMeteringAreas();
    }

    /**
     * Cached read of the metering areas.
     */
    public List<Camera.Area> getMeteringAreas() {
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "getMeteringAreas inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return null;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "getMeteringAreas, paras null");
            return null;
        }

        return maParas[mCameraType].getMeteringAreas();
    }

    /**
     * Same cache-then-push pattern as setFocusAreas.
     */
    public boolean setMeteringAreas(List<Camera.Area> meteringAreas) {
        MediaLog.i(TAG, "setMeteringAreas");
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "setMeteringAreas inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return false;
        }

        if (maParas[mCameraType] == null) {
            MediaLog.e(TAG, "setMeteringAreas, paras null");
            return false;
        }

        maParas[mCameraType].setMeteringAreas(meteringAreas);
        try {
            mCamera.setParameters(maParas[mCameraType]);
        } catch (RuntimeException ex) {
            MediaLog.e(TAG, "setMeteringAreas, ERR, RuntimeException" + ex.getMessage());
        }

        return true;
    }

    /**
     * Runs on the worker looper; 100 and 1 are logged by name, other codes as numbers, and each is
     * passed with the current camera type, -1 if already released, to the error listener.
     */
    private Camera.ErrorCallback mErrCallbackFromePlt = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, android.hardware.Camera camera) {

            if (error == 100) {
                MediaLog.e(TAG, "onError CAMERA_ERROR_SERVER_DIED");
            } else if (error == 1) {
                MediaLog.e(TAG, "onError CAMERA_ERROR_UNKNOWN");
            } else {
                MediaLog.e(TAG, "onError:" + error);
            }
    
            // One read of the field into a local, so a concurrent setCameraErrorListener(null)
            // cannot clear it between the null check and the call.
            ICameraErrorListener CameraErrorListenerTmp = mCameraErrorListener;

            if (CameraErrorListenerTmp != null) {
                // null 指针的处理
                MediaLog.e(TAG, "onError mErrorCallback notify err");
                try {
                    CameraErrorListenerTmp.onError(mCameraType, error, null);
                } catch (RemoteException ex) {
                    MediaLog.e(TAG, "onError RemoteException");
                }
            } else {
                MediaLog.e(TAG, "onError mCameraErrorListener is null");
            }
        }
    };

    /**
     * Shared by every setZoomChangeListener call; it forwards smooth-zoom progress only while a
     * callback is set.
     */
    private Camera.OnZoomChangeListener zoomChangeListener = new Camera.OnZoomChangeListener() {
        public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {
            if (mZoomChangeCallback != null) {
                mZoomChangeCallback.onZoomChange(zoomValue, stopped);
            }
        }
    };

    /**
     * False unless isAltaniaTerminal is true, and true outright when isTdNotSupportRotatePara is
     * true; otherwise the camera must be open, because the refreshed Parameters are used without a
     * null check and the vendor key must read "true" in any letter case.
     */
    public boolean isPlatformSupportRotate() {
        if (!PlatformInfo.isAltaniaTerminal()) {
            // 只支持tdtech的平台
            return false;
        }

        if (PlatformInfo.isTdNotSupportRotatePara()) {
            return true;
        }
        final String videoRotationSupportedPara = "video-rotation-supported";
        String keyValue = getCameraParas().get(videoRotationSupportedPara);
        MediaLog.i(TAG, " isPlatformSupportRotate, " + videoRotationSupportedPara + " keyValue = "
                + keyValue);

        if ((keyValue != null) && keyValue.equalsIgnoreCase("true")) {
            return true;
        }

        return false;
    }

    /**
     * Requires an open camera for the same reason; returns the raw vendor string, or null when the
     * key is absent.
     */
    public String getPlatformSupportRotateCameraSize() {
        final String videoRotationSizeValue = "video-rotation-size-values";
        String sizeValue = getCameraParas().get(videoRotationSizeValue);
        MediaLog.i(TAG, " getPlatformSupportRotateCameraSize, " + videoRotationSizeValue + " : "
                + sizeValue);
        return sizeValue;
    }

    /**
     * Returns freshly refreshed Parameters as Object, or null when closed.
     */
    public Object getParameters() {
        return getCameraParas();
    }

    /**
     * The argument must be Camera.Parameters or null, or the cast throws ClassCastException; null
     * pushes the cached Parameters.
     */
    public boolean setParameters(Object paras) {
        return setCameraParas((Camera.Parameters) paras);
    }

    /**
     * Buffers are handed straight to the camera for use with setPreviewCallbackWithBuffer.
     */
    public void addCallbackBuffer(byte[] callbackBuffer) {
        if (mCamera == null) {
            MediaLog.e(TAG, "addCallbackBuffer, mCamera is null");
            return;
        }

        mCamera.addCallbackBuffer(callbackBuffer);
    }

    /**
     * Null clears the preview callback; an object that is not a Camera.PreviewCallback is logged
     * and ignored, leaving any earlier callback in place.
     */
    public void setPreviewCallbackWithBuffer(Object cb) {
        if (mCamera == null) {
            MediaLog.e(TAG, "setPreviewCallbackWithBuffer, mCamera is null");
            return;
        }

        if (null == cb) {
            mCamera.setPreviewCallbackWithBuffer(null);
            return;
        }

        if (!(cb instanceof android.hardware.Camera.PreviewCallback)) {
            MediaLog.e(TAG, "setPreviewCallbackWithBuffer, cb is not instanceof "
                    + "Camera.PreviewCallback");
            return;
        }

        mCamera.setPreviewCallbackWithBuffer((android.hardware.Camera.PreviewCallback) cb);
    }

    /**
     * Also called by startPreview with the orientation from TerminalManager.
     */
    public boolean setDisplayOrientation(int degrees) {
        if (mCamera == null) {
            MediaLog.e(TAG, "setDisplayOrientation, mCamera is null");
            return false;
        }

        mCamera.setDisplayOrientation(degrees);
        return true;
    }

    /**
     * Camera.unlock lets another user such as MediaRecorder take the device; lock or reconnect
     * return it to this object.
     */
    public void unlock() {
        if (mCamera == null) {
            MediaLog.e(TAG, "unlock, mCamera is null");
            return;
        }

        mCamera.unlock();
    }

    public void lock() {
        if (mCamera == null) {
            MediaLog.e(TAG, "lock, mCamera is null");
            return;
        }

        mCamera.lock();
    }

    /**
     * IOException from Camera.reconnect passes to the caller.
     */
    public void reconnect() throws IOException {
        if (mCamera == null) {
            MediaLog.e(TAG, "reconnect, mCamera is null");
            return;
        }

        mCamera.reconnect();
    }

    /**
     * Swallows RuntimeException, so on failure cameraInfo keeps the values it already had, which
     * callers then read as if valid.
     */
    private void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        try {
            Camera.getCameraInfo(cameraId, cameraInfo);
        } catch (RuntimeException e) {
            MediaLog.e(TAG, "init camera, Camera.getCameraInfo exception " + e);
        }
    }

    /**
     * 开启或关闭拍照快门声
     */
    @TargetApi(17)
    public boolean enableShutterSound(boolean enabled) {
        // Non-Altania devices call the platform method, then report false when disabling was asked
        // for but canDisableShutterSound says the device cannot mute.
        MediaLog.e(TAG, "enableShutterSound, enabled:" + enabled);
        if ((mCamera == null) || (mCameraType < 0)) {
            MediaLog.e(TAG, "enableShutterSound, mCamera is null or mCameraType:" + mCameraType
                    + " is err");
            return false;
        }

        // Altania terminals use the vendor key camera_sound_state ("1" on, "0" off), and a rejected
        // push returns false. Other devices use the platform call, available from API 17.
        if (PlatformInfo.isAltaniaTerminal()) {
            if (maParas[mCameraType] == null) {
                MediaLog.e(TAG, "enableShutterSound, paras null");
                return false;
            }

            if (enabled) {
                maParas[mCameraType].set("camera_sound_state", "1");
            } else {
                maParas[mCameraType].set("camera_sound_state", "0");
            }

            try {
                mCamera.setParameters(maParas[mCameraType]);
            } catch (RuntimeException ex) {
                MediaLog.e(TAG, "enableShutterSound, ERR, RuntimeException" + ex.getMessage());
                return false;
            }
        } else {
            mCamera.enableShutterSound(enabled);

            Camera.CameraInfo info = new Camera.CameraInfo();
            // Fresh CameraInfo for the open camera's id, read only for its canDisableShutterSound
            // flag.
            getCameraInfo(mCameraId[mCameraType], info);
            if (!enabled && !info.canDisableShutterSound) {
                MediaLog.e(TAG, "enableShutterSound,the Device don't support NoShutterSound!");
                return false;
            }
        }

        return true;
    }

}
