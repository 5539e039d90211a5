/*
 * Adapts an ExtCamera device to the ICameraExt interface for camera types 2 to 4. The constructor
 * starts a private HandlerThread, and open() runs ExtCamera.open on that thread while the caller
 * waits on a semaphore until the attempt ends; later calls use the camera directly from the
 * calling thread. After a successful open, preview sizes, resolutions and preview capability are
 * stored in the shared TerminalManager common terminal state, which getSupportFormat and
 * getSupportedPreviewSizes later read back. Camera settings live in a Parameters cache indexed by
 * camera type: the cache-only setters change it, startPreview pushes it to the device, and
 * setPreviewSize and setPictureSize reload it from the device before pushing. A successful open
 * must be followed by release() before another open can succeed.
 */
package lte.trunk.tapp.media.camera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import lte.trunk.tapp.media.Terminals.TerminalManager;
import lte.trunk.tapp.media.streaming.gl.FakeSurfaceHolder;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.media.Format;
import lte.trunk.tapp.sdk.media.MediaConstants;
import lte.trunk.tapp.sdk.media.PictureCallback;
import lte.trunk.tapp.sdk.media.ShutterCallback;
import lte.trunk.tapp.sdk.media.Size;
import lte.trunk.tapp.sdk.media.itf.ICameraErrorListener;
import lte.trunk.terminal.hardware.ExtCamera;

public class ExternalCamera implements ICameraExt
{
    private static final String TAG = "ExternalCamera";

    /**
     * Log tag for the open-duration timing line written at the end of a successful open.
     */
    private static final String SP_KPI_TAG = "SP_KPI";

    /**
     * Non-null only between a successful open and release; nearly every method tests it first and
     * returns a failure value when it is null.
     */
    private ExtCamera mCamera = null;

    /**
     * Result of the last open attempt, written on the worker thread: 0 on success, -2 when the
     * open was refused with the forbidden message, and -1 otherwise. open reads it after acquiring
     * the semaphore.
     */
    private int mCameraOpenResult = -1;

    /**
     * Type passed to the last successful open, 2 to 4, or -1 when closed. It is also the index
     * into maParas.
     */
    private int mCameraType = -1;

    /**
     * Parameters cache indexed directly by camera type, so only slots 2, 3 and 4 are ever filled.
     * For example, type 3 uses maParas[3].
     */
    private ExtCamera.Parameters[] maParas = { null,null,null,null,null };

    /**
     * Handler on the private worker thread, set once in onLooperPrepared; open posts the device
     * open to it.
     */
    private Handler mWorkerHandler = null;

    /**
     * Listener told of device errors by errCallback; when it is null, errors are only logged.
     */
    private ICameraErrorListener mCameraErrorListener = null;

    /**
     * Single-permit gate for takePicture, created fresh on every successful open and handed to the
     * jpeg callback wrapper; release() adds a permit back.
     */
    private Semaphore mTakePictureLock = null;

    /**
     * Maps resolution strings to Format. open and getSupportFormat replace it with the
     * TerminalManager map, release clears it, and transformFormat looks entries up in it.
     */
    private  ConcurrentHashMap<String,Format> mSupportResolutions = new ConcurrentHashMap<String, Format>();

    /**
     * Blocks until the worker looper exists, so mWorkerHandler is set before init() and any open()
     * run.
     */
    public ExternalCamera()
    {
        // Zero permits: the constructor waits until onLooperPrepared releases one.
        final Semaphore lock = new Semaphore(0);
        HandlerThread handlerThread = new HandlerThread("ExternalCamera_Thread")
        {
            @Override
            protected void onLooperPrepared()
            {
                // Created inside onLooperPrepared, so the no-argument Handler binds to this
                // thread's looper and not the caller's.
                mWorkerHandler = new Handler();
                lock.release();
            }
        };

        handlerThread.start();

        // The release/acquire pair on the semaphore also makes the mWorkerHandler write visible to
        // this thread.
        lock.acquireUninterruptibly();
        // The return value is ignored here; init only logs when a camera already exists or the
        // handler is missing.
        init();
    }

    @Override
    public boolean isCustomizeCamera()
    {
        // Static query, answered without an open camera.
        boolean isCustomizeCamera = ExtCamera.isCustomizeCamera();
        MediaLog.i(TAG, "isCustomizeCamera :" + isCustomizeCamera);
        return isCustomizeCamera;
    }

    /**
     * Checks that no camera is open yet and the worker handler is ready.
     * @return true if ready
     */
    public boolean init()
    {
        if(mCamera != null)
        {
            MediaLog.e(TAG, "init mCamera is not null");
            return false;
        }
        if(mWorkerHandler == null)
        {
            MediaLog.e(TAG, "init mWorkerHandler is null");
            return false;
        }
        return true;
    }

    /**
     * open external camera by type, supported types are 2 to 4.
     * @param cameraType
     * @return 0 on success, negative value on failure
     */
    @Override
    public int open(final int cameraType)
    {
        // External camera type is 2,3,4
        if(cameraType > 4 || cameraType < 2)
        {
            // Types outside 2 to 4 are rejected before any thread work. For example, type 1 or 5
            // returns -4, and mCamera is left untouched.
            MediaLog.e(TAG, "open, cameraType:" + cameraType
                        + " , CAMERA_OPEN_FAIL_NOT_SUPPORTED_TYPE");
            return -4;
        }

        // A second open without release is refused with -1, and the current camera stays in place.
        if(mCamera != null)
        {
            MediaLog.e(TAG, "open, CAMERA_OPEN_FAIL_UNKNOWNN_REASON");
            return -1;
        }

        mCameraOpenResult = -1;
        // Start of the timing reported at the end; it covers both the worker open and the
        // TerminalManager updates.
        long preTime = System.nanoTime();

        // Zero permits: the caller blocks until the posted task's finally block releases one,
        // whether the open succeeded or threw.
        final Semaphore lock = new Semaphore(0);

        mWorkerHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                	MediaLog.i(TAG, "open, mWorkerHandler opening");
                	// Device ids are looked up by type minus 2, so type 2 maps to
                	// ALL_EXT_CAMERA[0] and type 4 to ALL_EXT_CAMERA[2].
                	mCamera = ExtCamera.open(MediaConstants.ALL_EXT_CAMERA[cameraType-2]);
                    MediaLog.i(TAG, "open, mWorkerHandler open ok");
                    // Set before getCameraParas because that method indexes maParas by this type
                    // and returns null while it is -1.
                    mCameraType = cameraType;
                    mCamera.setErrorCallback(errCallback);

                    // Fills the maParas slot for this type. A RuntimeException from getParameters
                    // here is handled like a failed open by the catch below.
                    getCameraParas();
                    // Reached only after every step above succeeded.
                    mCameraOpenResult = 0;

                    MediaLog.i(TAG, "open, mWorkerHandler open camera success");

                }
                catch (RuntimeException ex)
                {
                    // Clearing mCamera is what tells the waiting caller that the open failed.
                    mCamera = null;
                    mCameraType = -1;

                    // The message is matched exactly; any other message, including null, falls
                    // through to -1.
                    if("Forbidden by MDM manager".equals(ex.getMessage()))
                    {
                        mCameraOpenResult = -2;
                        MediaLog.e(TAG, " open fail, mCameraOpenResult = CAMERA_OPEN_FAIL_BY_MDM_FORBIDDEN ");
                    }
                    else
                    {
                        mCameraOpenResult = -1;
                        MediaLog.e(TAG, " open fail, mCameraOpenResult = CAMERA_OPEN_FAIL_UNKNOWNN_REASON ");
                    }
                }
                finally
                {
                    // finally is used to ensure release anyway
                    lock.release();
                }
            }
        });

        // Waits for the posted task. Because the task runs on the worker thread, open must not be
        // called from that thread, or this wait would never end.
        lock.acquireUninterruptibly();
        // The failure path returns the worker's code, -1 or -2.
        if (mCamera == null)
        {
            MediaLog.e(TAG, "open camera fail");
            return mCameraOpenResult;
        }

        //process the left operation in main thread
        mTakePictureLock = new Semaphore(1);

        //clear SUPPORTED_PREVIEW_SIZE_LIST
        TerminalManager.getCommonTerminals().clearSizes();

        //update SupportUSBCamera = true
        TerminalManager.getCommonTerminals().updateSupportUSBCamera(true);

        List<Size> sizeList = new ArrayList<Size>();

        //store supportresolution
        sizeList = TerminalManager.getCommonTerminals().getSupportedPreviewSizeListAPI();

        // Records the preview size list for the current type; the stored map is then read back
        // into mSupportResolutions.
        TerminalManager.getCommonTerminals().storeSupportResolution(sizeList,mCameraType);

        //get supportresolution
        mSupportResolutions = TerminalManager.getCommonTerminals().getSupportResolutions();

        //get capability
        ConcurrentMap<Integer, List<Format>> capability = TerminalManager.getCommonTerminals().getCameraPreviewCapability();

        // mCameraOpenResult is 0 here because the camera opened, so a null capability map still
        // returns success but skips the timing log.
        if(capability == null)
        {
            MediaLog.e(TAG, "open, capability is null!");
            return mCameraOpenResult;
        }

        // Capability for a type is filled only when it is absent; once present, later opens leave
        // it as it is.
        if(!capability.containsKey(mCameraType))
        {
            // Built from a fresh read of the resolution map that was just stored.
            List<Format> supportFormat = new ArrayList<Format>(TerminalManager.getCommonTerminals().getSupportResolutions().values());

            // An empty list is not stored, so the capability stays missing and the next open tries
            // again.
            if(supportFormat.isEmpty())
            {
                MediaLog.i(TAG, "open, supportFormat empty:" + mCameraType);
            }
            else
            {
                // Delete then set. Both results are only logged, so a failure here does not fail
                // the open.
                boolean resultTemp1 = TerminalManager.getCommonTerminals().deleteCameraPreviewCapability(mCameraType);
                boolean resultTemp = TerminalManager.getCommonTerminals().setCameraPreviewCapability(mCameraType,supportFormat);

                if(!(resultTemp1 && resultTemp))
                {
                    MediaLog.e(TAG, "open, deleteCamera:" + resultTemp1 + ",setCamera:" + resultTemp);
                }
            }
        }


        long nowTime = System.nanoTime();
        // Nanoseconds to milliseconds by integer division; for example, 45,600,000 ns gives 45 ms.
        long durTime = (nowTime - preTime) / 1000000 ;

        MediaLog.dd(SP_KPI_TAG,  "[Media][OPEN_CAMERA]: " + durTime + "ms");

        TerminalManager.getCommonTerminals().printSupportedResolution(mCameraType);

        MediaLog.i(TAG, "open camera end, success! ");
        return 0;
    }

    /**
     * release camera
     */
    @Override
    public void release()
    {
        // Does nothing when the camera was never opened or is already closed, so a second release
        // only logs a warning.
        if(mCamera == null)
        {
            MediaLog.w(TAG, "release, mCamera is null");
            return;
        }
        MediaLog.i(TAG, "release camera.release() begin");
        mCamera.release();
        MediaLog.i(TAG, "release camera.release() end");
        // Clearing mCamera and mCameraType lets open run again and makes the guarded methods
        // return their failure values.
        mCamera = null;
        mCameraType = -1;

        //clear SupportResolution
        mSupportResolutions.clear();
        // Returns a permit to the take-picture gate, which unblocks a takePicture waiting in
        // tryAcquire.
        if (mTakePictureLock != null)
        {
            mTakePictureLock.release();
        }
        MediaLog.i(TAG, "release camera end");
    }

    @Override
    public void setCameraErrorListener(ICameraErrorListener listener)
    {
        // Plain field write; errCallback copies the field into a local before using it.
        mCameraErrorListener = listener;
    }

    /**
     * Reloads the parameters from the device into the slot for the current type and returns that
     * same object. Each call therefore replaces any cached change that has not yet been pushed.
     */
    private ExtCamera.Parameters getCameraParas()
    {
        if(mCamera == null)
        {
            MediaLog.e(TAG, "getCameraParas, mCamera is null, need open first");
            return null;
        }
        if(-1 == mCameraType)
        {
            MediaLog.e(TAG, "getCameraParas, mCameraType -1");
            return null;
        }

        maParas[mCameraType] = mCamera.getParameters();

        return maParas[mCameraType];
    }

    /**
     * Only replaces the cached Parameters for the current type; nothing is sent to the device
     * here, and a null argument leaves the cache unchanged.
     */
    private boolean setCameraParas(ExtCamera.Parameters paras)
    {
        if(mCamera == null)
        {
            MediaLog.e(TAG, "setCameraParas, mCamera is null, need open first");
            return false;
        }

        if(paras == null)
        {
            MediaLog.e(TAG, "setCameraParas, paras is null");
            return true;
        }

        maParas[mCameraType] = paras;

        return true;
    }

    @Override
    public boolean setRotation(int rotation)
    {
        // Changes the cached Parameters only; the rotation reaches the device at the next
        // setParameters call, which startPreview performs.
        if((null != mCamera) && (-1 != mCameraType))
        {
            if(maParas[mCameraType] == null)
            {
                MediaLog.e(TAG, "setRotation, mCamera or maParas["+mCameraType+"] is null");
                return false;
            }

            maParas[mCameraType].setRotation(rotation);
            setCameraParas(maParas[mCameraType]);

            return true;
        }
        MediaLog.e(TAG, "setRotation, mCamera or mCameraType["+mCameraType+"] is null");
        return false;
    }

    @Override
    public boolean setDisplayOrientation(int degrees)
    {
        // Accepts any value and does nothing for this camera.
        return true;
    }

    /**
     * use to convert from String("1920x1080") to Format.
     * @param format resolution string
     * @return matching Format, or null
     */
    @Override
    public Format transformFormat(String format)
    {
        if(format == null)
        {
            MediaLog.e(TAG, "transformFormat, format null");
            return null;
        }
        // Exact string lookup: a key returns a Format only if the last open or getSupportFormat
        // stored it, and null otherwise.
        return mSupportResolutions.get(format);
    }

    @Override
    public boolean setPreviewSize(int width, int height)
    {
        MediaLog.i(TAG, "setPreviewSize, " + width + "x" + height);
        if((null != mCamera) && (-1 != mCameraType))
        {
            if(maParas[mCameraType] == null)
            {
                MediaLog.e(TAG, "setPreviewSize, mCamera or maParas["+mCameraType+"] is null");
                return false;
            }
            // getParameters() reloads the slot from the device first, so any cached changes not
            // yet pushed are replaced before the size is set.
            getParameters();
            maParas[mCameraType].setPreviewSize(width, height);
            // Pushed to the device at once, unlike the cache-only setters.
            mCamera.setParameters(maParas[mCameraType]);
            return true;
        }
        MediaLog.e(TAG, "setPreviewSize, mCamera or mCameraType["+mCameraType+"] is null");
        return false;
    }

    @Override
    public boolean setPictureSize(Size pSize)
    {
        // pSize must not be null, because its fields are read for this log before any check.
        MediaLog.i(TAG, "setPictureSize, " + pSize.width + "x" + pSize.height);
        if((null != mCamera) && (-1 != mCameraType))
        {
            if(maParas[mCameraType] == null)
            {
                MediaLog.e(TAG, "setPictureSize, mCamera or maParas["+mCameraType+"] is null");
                return false;
            }
            // Same reload-then-set order as setPreviewSize.
            getParameters();
            maParas[mCameraType].setPictureSize(pSize.width, pSize.height);
            mCamera.setParameters(maParas[mCameraType]);
            return true;
        }
        MediaLog.e(TAG, "setPictureSize, mCamera or mCameraType["+mCameraType+"] is null");
        return false;
    }

    @Override
    public Size getPictureSize()
    {
        if(mCamera == null)
        {
            MediaLog.e(TAG, "getPictureSize, mCamera is null");
            return null;
        }
        // getCameraParas both refreshes the slot and returns null when no type is set; the
        // refreshed slot is then read directly.
        if(null == getCameraParas())
        {
            MediaLog.e(TAG, "getPictureSize, getCameraParas is null");
            return null;
        }

        ExtCamera.Size extSize = maParas[mCameraType].getPictureSize();
        if(extSize == null)
        {
            MediaLog.e(TAG, "getPictureSize, extSize is null");
            return null;
        }
        // Copied into the SDK Size type, so callers never receive ExtCamera types.
        Size size = new Size(extSize.width, extSize.height);
        MediaLog.i(TAG, "getPictureSize:" + size);
        return size;
    }

    /**
     * use to get supported picture sizes
     * @return supported picture sizes, or null
     */
    @Override
    public List<Size> getSupportedPictureSizes()
    {
        if(mCamera == null)
        {
            MediaLog.e(TAG, "getSupportedPictureSizes, mCamera is null");
            return null;
        }
        if(null == getCameraParas())
        {
            MediaLog.e(TAG, "getSupportedPictureSizes, getCameraParas is null");
            return null;
        }
        List<ExtCamera.Size> extSizes = this.maParas[mCameraType]
                .getSupportedPictureSizes();
        if(extSizes == null)
        {
            MediaLog.e(TAG, "getSupportedPictureSizes, extSizes null");
            return null;
        }
        // Converted one element at a time, keeping the device's order.
        List<Size> sizes = convertSize(extSizes);
        return sizes;
    }

    /**
     * Returns a new list of the same length as the input. For example, device sizes 640x480 and
     * 1280x720 give two Size objects in that order.
     */
    private List<Size> convertSize(List<ExtCamera.Size> extSizes)
    {
        if(extSizes == null)
        {
            MediaLog.e(TAG, "convertSize, extSizes null");
            return null;
        }
        List<Size> sizes = new ArrayList<Size>(extSizes.size());

        Iterator<ExtCamera.Size> iterator = extSizes.iterator();
        while (iterator.hasNext())
        {
            ExtCamera.Size extSize = iterator.next();
            sizes.add(new Size(extSize.width, extSize.height));
        }

        return sizes;
    }

    @Override
    public List<Size> getSupportedPreviewSizes()
    {
        if(mCamera == null)
        {
            MediaLog.e(TAG, "getSupportedPreviewSizes, mCamera is null");
            return null;
        }
        // The parameter refresh serves only as an open check here; the list itself comes from
        // TerminalManager, the same source open used for this type.
        if(null == getCameraParas())
        {
            MediaLog.e(TAG, "getSupportedPreviewSizes, getCameraParas is null");
            return null;
        }

        List<Size> sizes = TerminalManager.getCommonTerminals()
                .getSupportedPreviewSizeListAPI();

        if(sizes == null)
        {
            MediaLog.e(TAG, "getSupportedPreviewSizes, sizes null");
            return null;
        }
        return sizes;
    }

    @Override
    public List<Size> getSupportedVideoSizes()
    {
        // No video size list is offered for this camera.
        return null;
    }

    @Override
    public boolean setPreviewDisplay(SurfaceHolder surfaceHd) throws IOException
    {
        MediaLog.i(TAG, "setPreviewDisplay, surfaceHd is " + (surfaceHd == null ? "null" : "not null"));
        if(null == mCamera)
        {
            MediaLog.e(TAG, "setPreviewDisplay, surfaceHd, mCamera is null");
            return false;
        }
        // A null holder is passed to the device unchanged.
        mCamera.setPreviewDisplay(surfaceHd);
        return true;
    }

    @Override
    public boolean setPreviewDisplay(Surface surface) throws IOException
    {
        MediaLog.i(TAG, "setPreviewDisplay, surface is " + (surface == null ? "null" : "not null"));
        if((null == mCamera) )
        {
            MediaLog.e(TAG, "setPreviewDisplay mCamera or surfaceHd is null");
            return false;
        }
        // A Surface is wrapped in FakeSurfaceHolder because ExtCamera.setPreviewDisplay takes a
        // SurfaceHolder; null is passed straight through.
        if(surface == null)
        {
            mCamera.setPreviewDisplay(null);
        }
        else
        {
            mCamera.setPreviewDisplay(new FakeSurfaceHolder(surface));
        }
        return true;
    }

    @Override
    public boolean startPreview()
    {
        if(mCamera == null)
        {
            MediaLog.e(TAG, "startPreview mCamera is null! ");
            return false;
        }

        // preview format 1 selects yuyv (20), otherwise nv21 (17)
        if (TerminalManager.getCommonTerminals().getPreviewFormat() == 1)
        {
            maParas[mCameraType].setPreviewFormat(20);
            MediaLog.i(TAG, "startPreview, this is yuyv ");
        }
        else
        {
            maParas[mCameraType].setPreviewFormat(17);
            MediaLog.i(TAG, "startPreview, this is nv21 ");
        }

        TerminalManager.getCommonTerminals().updateRotationPara();

        try
        {
            // Pushes the whole cached slot, carrying the chosen format and any earlier cache-only
            // changes such as zoom or flash mode.
            mCamera.setParameters(maParas[mCameraType]);
        }
        catch (RuntimeException e)
        {
            // A rejected parameter set is only logged, and preview still starts.
            MediaLog.e(TAG, "startPreview, ERR1, RuntimeException " + e.getMessage());
        }

        // Reached even after a setParameters failure, so true is returned whenever the camera is
        // open.
        mCamera.startPreview();
        MediaLog.i(TAG, "startPreview, out");
        return true;
    }

    @Override
    public boolean stopPreview()
    {
        MediaLog.i(TAG, "stopPreview");
        if(mCamera == null)
        {
            MediaLog.e(TAG, "stopPreview, mCamera is null");
            return false;
        }
        mCamera.stopPreview();
        MediaLog.i(TAG, "stopPreview, out");
        return true;
    }

    /**
     * use to get supported formats
     * @return supported formats
     */
    @Override
    public List<Format> getSupportFormat()
    {
        MediaLog.i(TAG, "getSupportFormat");

        // Re-reads the shared resolution map, so transformFormat afterwards sees the same entries
        // as the returned list.
        mSupportResolutions = TerminalManager.getCommonTerminals().getSupportResolutions();

        // A new list built from the map's values, so changing the list does not change the map.
        List<Format> strSupportFmt = new ArrayList<Format>(mSupportResolutions.values());
        return strSupportFmt;
    }

    @Override
    public boolean takePicture(int degrees,String filePath,
                               ShutterCallback mediaShutter, PictureCallback raw, PictureCallback jpeg)
    {
        MediaLog.i(TAG, "takePicture");
        if(mCamera == null)
        {
            MediaLog.e(TAG, "takePicture, mCamera null");
            return false;
        }

        if(filePath == null)
        {
            MediaLog.e(TAG, "takePicture, filePath null");
            return false;
        }

        boolean isAcquired = false;

        try
        {
            // Waits up to 3 seconds for the single permit; the jpeg callback wrapper receives the
            // lock below, and release() also returns a permit.
            isAcquired = mTakePictureLock.tryAcquire(3, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
            MediaLog.e(TAG, "takePicture InterruptedException");
            return false;
        }
        MediaLog.i(TAG, "takePicture, isAcquired:" + isAcquired);
        if(!isAcquired)
        {
            mTakePictureLock.release();
            return false;
        }

        // Each SDK callback is wrapped in an ExtCamera callback; the jpeg wrapper also gets the
        // rotation degrees, the target path and the gate.
        ExternalCameraShutterCallback cameraShutter = new ExternalCameraShutterCallback(mediaShutter);
        ExternalCameraPictureCallbackRaw callbackRaw = new ExternalCameraPictureCallbackRaw(raw);
        ExternalCameraPictureCallbackJpeg callbackJpeg = new ExternalCameraPictureCallbackJpeg(degrees,filePath,jpeg,mTakePictureLock);

        // Returns once the capture is requested; the picture arrives later through the wrappers.
        mCamera.takePicture(cameraShutter, callbackRaw, callbackJpeg);
        MediaLog.i(TAG, "takePicture end");
        return true;
    }

    @Override
    public Object getCamera()
    {
        // Raw ExtCamera object, or null when closed; callers must cast it.
        return mCamera;
    }

    @Override
    public int getCameraType()
    {
        // -1 when no camera is open.
        return mCameraType;
    }

    @Override
    public int getCameraOrientation()
    {
        MediaLog.i(TAG, "getCameraOrientation, ExtCameraOrientation: -1 ");
        // Fixed -1: no orientation is reported for this camera.
        return -1;
    }

    @Override
    public String getWhiteBalance()
    {
        // Reads the cache without refreshing it from the device, unlike getPictureSize.
        if((mCamera == null) || (mCameraType < 0))
        {
            MediaLog.e(TAG, "getWhiteBalance, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return null;
        }
        if(maParas[mCameraType] == null)
        {
            MediaLog.e(TAG, "getWhiteBalance, maParas null");
            return null;
        }
        return maParas[mCameraType].getWhiteBalance();
    }

    @Override
    public boolean setWhiteBalance(String value)
    {
        if((mCamera == null) || (mCameraType < 0))
        {
            MediaLog.e(TAG, "setWhiteBalance, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return false;
        }
        if(maParas[mCameraType] == null)
        {
            MediaLog.e(TAG, "setWhiteBalance, para null");
            return false;
        }
        // Cache only, like setRotation.
        maParas[mCameraType].setWhiteBalance(value);
        setCameraParas(maParas[mCameraType]);
        return true;
    }

    @Override
    public List<String> getSupportedWhiteBalance()
    {
        if((mCamera == null) || (mCameraType < 0))
        {
            MediaLog.e(TAG, "getSupportedWhiteBalance inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return null;
        }
        if(maParas[mCameraType] == null)
        {
            MediaLog.e(TAG, "getSupportedWhiteBalance, para null");
            return null;
        }
        return maParas[mCameraType].getSupportedWhiteBalance();
    }

    @Override
    public String getFlashMode()
    {
        if((mCamera == null) || (mCameraType < 0))
        {
            MediaLog.e(TAG, "getFlashMode, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return null;
        }
        if(maParas[mCameraType] == null)
        {
            MediaLog.e(TAG, "getFlashMode, paras null");
            return null;
        }
        return maParas[mCameraType].getFlashMode();
    }

    @Override
    public boolean setFlashMode(String value)
    {
        if((mCamera == null) || (mCameraType < 0))
        {
            MediaLog.e(TAG, "setFlashMode, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return false;
        }
        if(maParas[mCameraType] == null)
        {
            MediaLog.e(TAG, "setFlashMode, paras null");
            return false;
        }
        // Cache only; the flash mode reaches the device at the next startPreview.
        maParas[mCameraType].setFlashMode(value);
        setCameraParas(maParas[mCameraType]);
        return true;
    }

    @Override
    public List<String> getSupportedFlashModes()
    {
        if((mCamera == null) || (mCameraType < 0))
        {
            MediaLog.e(TAG, "getSupportedFlashModes, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return null;
        }
        if(maParas[mCameraType] == null)
        {
            MediaLog.e(TAG, "getSupportedFlashModes, paras null");
            return null;
        }
        return maParas[mCameraType].getSupportedFlashModes();
    }

    @Override
    public int getZoom()
    {
        if((mCamera == null) || (mCameraType < 0))
        {
            MediaLog.e(TAG, "getZoom inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            // -1 marks a closed camera or missing parameters.
            return -1;
        }
        if(maParas[mCameraType] == null)
        {
            MediaLog.e(TAG, "getZoom, paras null");
            return -1;
        }
        return maParas[mCameraType].getZoom();
    }

    @Override
    public boolean setZoom(int value)
    {
        if((mCamera == null) || (mCameraType < 0))
        {
            MediaLog.e(TAG, "setZoom inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return false;
        }
        if(maParas[mCameraType] == null)
        {
            MediaLog.e(TAG, "setZoom, paras null");
            return false;
        }
        // Cache only; the zoom reaches the device at the next startPreview.
        maParas[mCameraType].setZoom(value);
        setCameraParas(maParas[mCameraType]);
        return true;
    }

    @Override
    public boolean isZoomSupported()
    {
        if((mCamera == null) || (mCameraType < 0))
        {
            MediaLog.e(TAG, "isZoomSupported, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return false;
        }
        if(maParas[mCameraType] == null)
        {
            MediaLog.e(TAG, "isZoomSupported, paras null");
            return false;
        }
        return maParas[mCameraType].isZoomSupported();
    }

    @Override
    public int getMaxZoom()
    {
        if((mCamera == null) || (mCameraType < 0))
        {
            MediaLog.e(TAG, "getMaxZoom, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            // Same -1 failure value as getZoom.
            return -1;
        }
        if(maParas[mCameraType] == null)
        {
            MediaLog.e(TAG, "getMaxZoom, paras null");
            return -1;
        }
        return maParas[mCameraType].getMaxZoom();
    }

    @Override
    public List<Integer> getZoomRatios()
    {
        if((mCamera == null) || (mCameraType < 0))
        {
            MediaLog.e(TAG, "getZoomRatios, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return null;
        }
        if(maParas[mCameraType] == null)
        {
            MediaLog.e(TAG, "getZoomRatios, paras null");
            return null;
        }
        return maParas[mCameraType].getZoomRatios();
    }

    @Override
    public boolean isSmoothZoomSupported()
    {
        if((mCamera == null) || (mCameraType < 0))
        {
            MediaLog.e(TAG, "isSmoothZoomSupported, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return false;
        }
        if(maParas[mCameraType] == null)
        {
            MediaLog.e(TAG, "isSmoothZoomSupported, paras null");
            return false;
        }
        return maParas[mCameraType].isSmoothZoomSupported();
    }

    @Override
    public String getFocusMode()
    {
        if((mCamera == null) || (mCameraType < 0))
        {
            MediaLog.e(TAG, "getFocusMode inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return null;
        }
        if(maParas[mCameraType] == null)
        {
            MediaLog.e(TAG, "getFocusMode, paras null");
            return null;
        }
        return maParas[mCameraType].getFocusMode();
    }

    @Override
    public boolean setFocusMode(String value)
    {
        if((mCamera == null) || (mCameraType < 0))
        {
            MediaLog.e(TAG, "setFocusMode, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return false;
        }
        if(maParas[mCameraType] == null)
        {
            MediaLog.e(TAG, "setFocusMode, paras null");
            return false;
        }
        // Cache only; the focus mode reaches the device at the next startPreview.
        maParas[mCameraType].setFocusMode(value);
        setCameraParas(maParas[mCameraType]);
        return true;
    }

    @Override
    public List<String> getSupportedFocusModes()
    {
        if((mCamera == null) || (mCameraType < 0))
        {
            MediaLog.e(TAG, "getSupportedFocusModes, inter para error, mCamera:" + mCamera
                    + ", mCameraType:" + mCameraType);
            return null;
        }
        if(maParas[mCameraType] == null)
        {
            MediaLog.e(TAG, "getSupportedFocusModes, paras null");
            return null;
        }
        return maParas[mCameraType].getSupportedFocusModes();
    }

    @Override
    public boolean isPlatformSupportRotate()
    {
        // Reports no platform rotation, and getPlatformSupportRotateCameraSize returns null to
        // match.
        return false;
    }

    @Override
    public String getPlatformSupportRotateCameraSize()
    {
        return null;
    }

    @Override
    public Object getParameters()
    {
        // Refreshes from the device and returns the cached object itself, so edits to the returned
        // object change the cache directly.
        return (Object) getCameraParas();
    }

    @Override
    public boolean setParameters(Object paras)
    {
        // Any non-null object that is not ExtCamera.Parameters makes this cast throw
        // ClassCastException.
        return setCameraParas((ExtCamera.Parameters) paras);
    }

    @Override
    public void addCallbackBuffer(byte[] callbackBuffer)
    {
        if(mCamera == null)
        {
            MediaLog.e(TAG, "addCallbackBuffer, mCamera is null");
            return;
        }
        // The buffer is handed to the device as is, with no size check here.
        mCamera.addCallbackBuffer(callbackBuffer);
    }

    @Override
    public void setPreviewCallbackWithBuffer(final Object cb)
    {
        if(mCamera == null)
        {
            MediaLog.e(TAG, "setPreviewCallbackWithBuffer, mCamera is null");
            return;
        }
        // Null clears the callback; any object that is not an ExtCamera.PreviewCallback is logged
        // and ignored.
        if (cb == null)
        {
            mCamera.setPreviewCallbackWithBuffer(null);
            return;
        }
        if (!(cb instanceof ExtCamera.PreviewCallback))
        {
            MediaLog.e(TAG, "setPreviewCallbackWithBuffer, cb is not instanceof PreviewCallback");
            return;
        }
        mCamera.setPreviewCallbackWithBuffer((ExtCamera.PreviewCallback) cb);
    }

    @Override
    public void unlock()
    {
        if(mCamera == null)
        {
            MediaLog.e(TAG, "unlock, mCamera is null");
            return;
        }
        mCamera.unlock();
    }

    @Override
    public void lock()
    {
        if(mCamera == null)
        {
            MediaLog.e(TAG, "lock, mCamera is null");
            return;
        }
        mCamera.lock();
    }

    @Override
    public boolean enableShutterSound(boolean enabled)
    {
        // Always false, because this camera offers no shutter-sound control.
        MediaLog.e(TAG, "enableShutterSound, ExtCamera don't support");
        return false;
    }

    /**
     * Registered on the device at each successful open; logs the error code and forwards it with
     * the current camera type.
     */
    private ExtCamera.ErrorCallback errCallback = new ExtCamera.ErrorCallback()
    {

        @Override
        public void onError(int error, ExtCamera camera)
        {
            // Codes 100 and 1 get named log lines; any other code is logged as a number.
            if(error == 100)
            {
                MediaLog.e(TAG, "onError CAMERA_ERROR_SERVER_DIED");
            }
            else if(error == 1)
            {
                MediaLog.e(TAG, "onError CAMERA_ERROR_UNKNOWN");
            }
            else
            {
                MediaLog.e(TAG, "onError:" + error);
            }
            // Copied to a local so that a concurrent setCameraErrorListener(null) cannot clear it
            // between the check and the call.
            ICameraErrorListener CameraErrorListenerTmp = mCameraErrorListener;
            if (CameraErrorListenerTmp != null)
            {
                MediaLog.e(TAG, "onError mErrorCallback notify err");
                try
                {
                    // The third argument is always null, and mCameraType may already be -1 if
                    // release ran first.
                    CameraErrorListenerTmp.onError(mCameraType, error, null);
                }
                catch (RemoteException e)
                {
                    // A remote failure is logged and swallowed so that the device callback returns
                    // normally.
                    MediaLog.e(TAG, "onError RemoteException");
                }
            }
            else
            {
                MediaLog.e(TAG, "onError mCameraErrorListener is null");
            }
        }
    };
}
