/*
 * Presents one camera interface over two backends: NativeCamera for the built-in cameras and
 * ExternalCamera for attached ones, the latter created only on an Altania terminal. Built-in
 * cameras are typed by facing (0 rear, 1 front), and external ones by the ExtCamera name (2, 3,
 * 4). At most one backend is open at a time, held in mCamera. open picks it, release clears it,
 * and the per-camera calls check it first, returning false, null or -1 when nothing is open.
 * Capability lists, orientation and size settings live in TerminalManager's common terminal
 * object, which several methods write beside the camera call. Most public methods lock this
 * instance.
 */
package lte.trunk.tapp.media.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import lte.trunk.tapp.media.Terminals.TerminalManager;
import lte.trunk.tapp.media.streaming.gl.FakeSurfaceHolder;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.PlatformInfo;
import lte.trunk.tapp.sdk.media.AutoFocusCallback;
import lte.trunk.tapp.sdk.media.AutoFocusMoveCallback;
import lte.trunk.tapp.sdk.media.Dimension;
import lte.trunk.tapp.sdk.media.Format;
import lte.trunk.tapp.sdk.media.PictureCallback;
import lte.trunk.tapp.sdk.media.ShutterCallback;
import lte.trunk.tapp.sdk.media.Size;
import lte.trunk.tapp.sdk.media.itf.ICameraErrorListener;
import lte.trunk.terminal.hardware.ExtCamera;

/**
 * CameraManager对相机的操作委托给当前打开的相机实现：
 * 外接相机由ExternalCamera处理，本机相机由NativeCamera处理。
 */
public class CameraManager implements ICameraManager
{

    private static final String TAG = "CameraManager";

    /**
     * Preview formats keyed by camera type. Each getCameraCapability call replaces this reference
     * with whatever TerminalManager returns, so it can become null; the init loops read it right
     * after that refresh to skip types that already have an entry.
     */
    private ConcurrentMap<Integer, List<Format>> mCameraCapability = new ConcurrentHashMap<Integer, List<Format>>();

    /**
     * The backend currently open, or null when closed. It always points at one of the two fields
     * below, never at a new object, so release on it must leave that backend reusable for the next
     * open.
     */
    private ICameraBase mCamera = null;
    /**
     * Stays null unless the terminal is Altania; open only selects it on that platform, so the
     * null case is never chosen.
     */
    private ICameraExt mExtCamera = null;
    private ICameraNative mNativeCamera = null;

    /**
     * Both backends are built once here and reused across every open/release cycle.
     */
    public CameraManager()
    {
        mNativeCamera = new NativeCamera();
        if (PlatformInfo.isAltaniaTerminal())
        {
        	mExtCamera = new ExternalCamera();
        }
    }
    
    /**
     * Fills the preview capability table by probing cameras: external ones first (Altania only),
     * then native ones. A failed external probe removes the capability entry for type 2, including
     * the case where no external camera is listed at all, since initExtCameraCapability returns
     * false for an empty list. Only the native result is returned; the external result is just
     * logged. The method is synchronized and calls the synchronized open and release, which works
     * because Java monitors are reentrant.
     */
    @Override
    public synchronized boolean initCameraCapability()
    {
        MediaLog.i(TAG, "initCameraCapability");
        boolean isSucExt = false;
        if(PlatformInfo.isAltaniaTerminal())
        {
        	isSucExt = initExtCameraCapability();            
            if(!isSucExt)
            {
            	TerminalManager.getCommonTerminals().deleteCameraPreviewCapability(2);
            }
        }
        
        boolean isSuc = initNativeCameraCapability();
        MediaLog.i(TAG, "initCameraCapability, init ext:" + isSucExt + ", init native:" + isSuc);
        return isSuc;
    }

    /**
     * Probes every native camera by opening and immediately releasing it. A type counts as inited
     * if the capability map already has it or if open returns 0. The result is true only when
     * every listed camera counted. For example, rear and front listed, rear already mapped, front
     * opens fine: 2 >= 2, so true. With no native camera at all it returns true, unlike the
     * external variant. If a camera is already open, each open here returns -5 or -6 and is
     * counted as failed.
     */
    private boolean initNativeCameraCapability()
    {
        List<Integer> nativeCameras = getNativeCameras();
        if(nativeCameras != null && !nativeCameras.isEmpty()) //有相机才init
        {
            int nativeCameraNum = nativeCameras.size();
            int initedSum = 0;
            // Refreshes mCameraCapability from TerminalManager; a null table means no probe can be
            // recorded, so the whole init fails.
            if (getCameraCapability() == null)
            {
                MediaLog.i(TAG, "initNativeCameraCapability," + "mCameraCapability is null!");
                return false;
            }

            for(Integer type : nativeCameras)
            {
                if (mCameraCapability.containsKey(type))
                {
                    MediaLog.i(TAG, "initNativeCameraCapability, already inited:" + type);
                    initedSum++;
                    continue;
                }
                if(open(type) != 0)
                {
                    MediaLog.i(TAG, "initNativeCameraCapability, init fail:" + type);
                    continue;
                }
                // Releasing right away frees the single mCamera slot; without it the next type in
                // the loop would get -6 from open.
                release();
                initedSum++;
            }
            MediaLog.i(TAG, "initNativeCameraCapability, nativeCameraNum:" + nativeCameraNum + ", inited:" + initedSum);
            return initedSum >= nativeCameraNum;
        }
        MediaLog.i(TAG, "initNativeCameraCapability, NO camera");
        return true;
    }

    /**
     * Same open-and-release probe as the native variant, over the external list. An empty or
     * missing list returns false here, which makes initCameraCapability drop the type 2
     * capability. open only accepts types 0 to 2, so types 3 and 4 from getExtCameras get -4 and
     * are not counted.
     */
    private boolean initExtCameraCapability()
    {
        List<Integer> extCameras = getExtCameras();
        if(extCameras != null && !extCameras.isEmpty()) //有相机才init
        {
            int extCameraNum = extCameras.size();
            int initedSum = 0;

            if (getCameraCapability() == null)
            {
                MediaLog.i(TAG, "initExtCameraCapability," + "mCameraCapability is null!");
                return false;
            }

            for(Integer type : extCameras)
            {
                if (mCameraCapability.containsKey(type))
                {
                    MediaLog.i(TAG, "initExtCameraCapability, already inited:" + type);
                    initedSum++;
                    continue;
                }
                if(open(type) != 0)
                {
                    MediaLog.i(TAG, "initExtCameraCapability, init fail:" + type);
                    continue;
                }
                release();
                initedSum++;
            }
            MediaLog.i(TAG, "initExtCameraCapability, extCameraNum:" + extCameraNum + ", inited:" + initedSum);
            return initedSum >= extCameraNum;
        }
        MediaLog.i(TAG, "initExtCameraCapability, ExtCameras empty");
        return false;
    }

    /**
     * Fetches the table outside the lock, then swaps it into the field under the lock. Callers and
     * the init loops see the latest table TerminalManager holds, or null.
     */
    @Override
    public ConcurrentMap<Integer, List<Format>> getCameraCapability()
    {
        ConcurrentMap<Integer, List<Format>> capList = TerminalManager.getCommonTerminals().getCameraPreviewCapability();
        synchronized(this)
        {
            mCameraCapability = capList;
            if (mCameraCapability == null)
            {
                MediaLog.i(TAG, "getCameraCapability," + " mCameraCapability is null!");
                return null;
            }

            return mCameraCapability;
        }
    }

    /**
     * Same refresh as above, then looks up one type; returns null both when the table is missing
     * and when the type has no entry, so callers cannot tell the two apart.
     */
    @Override
    public List<Format> getCameraCapability(int cameraType)
    {
        ConcurrentMap<Integer, List<Format>> capList = TerminalManager.getCommonTerminals().getCameraPreviewCapability();
        synchronized(this)
        {
            mCameraCapability = capList;
            if (mCameraCapability != null)
            {

                if (mCameraCapability.containsKey(cameraType))
                {
                    return mCameraCapability.get(cameraType);
                }
            }

            MediaLog.i(TAG, "getCameraCapability(cameraType), " + "mCameraCapability is null or don't contain " + cameraType);
            return null;
        }
    }

    /**
     * Native types come first, then external ones on Altania. Both helpers return a non-null list,
     * so addAll is fine even when nothing is found; duplicates are kept, e.g. two back-facing
     * cameras give [0, 0].
     */
    @Override
    public List<Integer> getAllCameras()
    {
        MediaLog.i(TAG, "getAllCameras");
        List<Integer> cameras = new ArrayList<Integer>();
        List<Integer> nativeCameras = getNativeCameras();
        cameras.addAll(nativeCameras);
        if (PlatformInfo.isAltaniaTerminal())
        {
            List<Integer> extCameras = getExtCameras();
            cameras.addAll(extCameras);
        }

        return cameras;
    }

    /**
     * Maps ExtCamera's names to types: "usb-camera" to 2, "fe-camera" to 3, "wifi-camera" to 4.
     * Any other name is skipped. Returns an empty list off Altania or when ExtCamera lists
     * nothing, never null.
     */
    private synchronized List<Integer> getExtCameras()
    {
        List<Integer> cameras = new ArrayList<Integer>();

        if (!PlatformInfo.isAltaniaTerminal())
        {
            MediaLog.i(TAG, "getExtCameras, not AltaniaTerminal do nothing");
            return cameras;
        }

        List<String> extCameras = ExtCamera.getAllCameras();
        if(extCameras != null && !extCameras.isEmpty())
        {
            StringBuilder sb = new StringBuilder();
            for(String cameraInfo : extCameras)
            {
                if("usb-camera".equals(cameraInfo))
                {
                    cameras.add(2);
                    sb.append("USB_CAMERA");
                    sb.append(",");
                }
                else if("fe-camera".equals(cameraInfo))
                {
                    cameras.add(3);
                    sb.append("NET_CAMERA");
                    sb.append(",");
                }
                else if("wifi-camera".equals(cameraInfo))
                {
                    cameras.add(4);
                    sb.append("WIFI_CAMERA");
                    sb.append(",");
                }
            }
            // Drops the trailing comma left by the loop so the log reads e.g.
            // "USB_CAMERA,NET_CAMERA".
            if(sb.length() > 0)
            {
                sb.deleteCharAt(sb.length() - 1);
            }
            MediaLog.i(TAG, "getExtCameras, ADD: " + sb.toString());
            return cameras;
        }

        MediaLog.i(TAG, "getExtCameras, ExtCameraList is null or empty.");
        return cameras;
    }

    /**
     * Lists one type per Android camera index: CAMERA_FACING_FRONT gives 1, CAMERA_FACING_BACK
     * gives 0, and any other facing is left out. The list follows index order.
     */
    private List<Integer> getNativeCameras()
    {
        synchronized(this)
        {
            List<Integer> cameras = new ArrayList<Integer>();
            StringBuilder sb = new StringBuilder();

            // Camera.getNumberOfCameras() is called again on every pass of the loop.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++)
            {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                try
                {
                    Camera.getCameraInfo(i, cameraInfo);
                }
                catch (RuntimeException e)
                {
                    MediaLog.e(TAG, "getNativeCameras, Camera.getCameraInfo exception " + e);
                }

                if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing)
                {
                    cameras.add(1);
                    sb.append("FRONT_CAMERA");
                    sb.append(",");
                }
                else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                {
                    cameras.add(0);
                    sb.append("REAR_CAMERA");
                    sb.append(",");
                }
            }
            if(sb.length() > 0)
            {
                sb.deleteCharAt(sb.length() - 1);
            }
            MediaLog.i(TAG, "getNativeCameras, ADD: " + sb.toString());
            return cameras;
        }
    }

    /**
     * Always false off Altania; on Altania the answer comes straight from ExtCamera.
     */
    @Override
    public boolean isCustomizeCamera()
    {
        boolean isCustomizeCamera = false;
        if(PlatformInfo.isAltaniaTerminal())
        {
            isCustomizeCamera = ExtCamera.isCustomizeCamera();
        }
        MediaLog.i(TAG, "isCustomizeCamera :" + isCustomizeCamera);
        return isCustomizeCamera;
    }

    @Override
    public synchronized List<Format> getSupportFormat()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getSupportFmt, mCamera is null, need open first");
            return null;
        }

        return mCamera.getSupportFormat();
    }

    /**
     * Return codes seen here: -4 for a type outside 0..2, -5 when that same type is already open,
     * and -6 when another type is open. Any other value comes from the backend's open. The order
     * matters: the busy check happens before resetCapability, so a rejected call leaves the stored
     * capability untouched.
     */
    @Override
    public synchronized int open(int cameraType)
    {
        if(cameraType < 0 || cameraType > 2)
        {
            MediaLog.e(TAG, "open, cameraType:" + cameraType + " not supported");
            return -4;
        }
        if (mCamera != null)
        {
            int openedType = mCamera.getCameraType();
            if(cameraType == openedType)
            {
                MediaLog.e(TAG, "open fail, old:" + openedType + ", new:" + cameraType + ", SAME_TYPE_ALREADY_OPENED ");
                return -5;
            }

            MediaLog.e(TAG, "open fail, old:" + openedType + ", new:" + cameraType + ", OTHER_TYPE_ALREADY_OPENED ");
            return -6;
        }

        TerminalManager.getCommonTerminals().resetCapability();

        // Type 2 goes to ExternalCamera only on Altania; on other terminals it falls through to
        // NativeCamera.
        if (PlatformInfo.isAltaniaTerminal() && isExtCamera(cameraType))
        {
            MediaLog.i(TAG, "open ExternalCamera. cameraType: " + cameraType);
            mCamera = mExtCamera;
        }
        else
        {
            MediaLog.i(TAG, "open NativeCamera. cameraType: " + cameraType);
            mCamera = mNativeCamera;
        }

        if (mCamera == null)
        {
            MediaLog.i(TAG, "open: should not be here, mCamera is null");
            return -4;
        }

        int rlt = mCamera.open(cameraType);

        // On failure the backend is released and the slot cleared, so a later open is not blocked
        // with -5 or -6.
        if (rlt != 0)
        {
            MediaLog.i(TAG, "open failed, just release.");
            if(mCamera != null)
            {
                mCamera.release();
                mCamera = null;
            }
        }
        else
        {
            MediaLog.i(TAG, " camera open success ! ");
            // Only built-in types record rotation support and the rotate size in TerminalManager;
            // getPlatformSupportRotate reads the status back for types 0 and 1.
            if((mCamera != null) && ((cameraType == 0) || (cameraType == 1)))
            {
                TerminalManager.getCommonTerminals().setPlatformDegreeRotateStatus(mCamera.isPlatformSupportRotate()); 
                TerminalManager.getCommonTerminals().storePlatformSupportRotateSize(cameraType,mCamera.getPlatformSupportRotateCameraSize());                
            }
        }

        return rlt;
    }

    private boolean isExtCamera(int cameraType)
    {
        return (cameraType == 2) || (cameraType == 3)
                || (cameraType == 4);
    }

    /**
     * Safe to call when nothing is open: it only logs. initNativeCameraCapability and
     * initExtCameraCapability rely on it after each probe.
     */
    @Override
    public synchronized void release()
    {
        MediaLog.i(TAG, "release");
        if (mCamera == null)
        {
            MediaLog.e(TAG, "release, mCamera is already null");
        }
        else
        {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Returns -1 when no camera is open, otherwise the type the backend was opened with.
     */
    @Override
    public synchronized int getCameraType()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getCameraType, mCamera is null, need open first");
            return -1;
        }

        return mCamera.getCameraType();
    }

    @Override
    public synchronized int getCameraOrientation()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getCameraOrientation, mCamera is null, need open first");
            return -1;
        }

        return mCamera.getCameraOrientation();
    }

    /**
     * Because of the final "|| direction >= 0", any non-negative value is forwarded, e.g. 45. A
     * negative value passes only when direction % 360 is 0 (e.g. -360), since Java gives negative
     * remainders for negative input. For example, -90 % 360 is -90, so -90 is rejected and false
     * is returned.
     */
    private boolean setTerminalDirection(int direction)
    {
        if(((direction%360 ==0) || (direction%360 ==90) ||
                (direction%360 ==180) || (direction%360 ==270)) || direction >= 0)
        {
            return TerminalManager.getCommonTerminals().setTerminalDirection(direction);
        }
        else
        {
            MediaLog.e(TAG, "setTerminalDirection, TerminalDirection is err:" + direction);
            return false;
        }
    }

    private void setIsNeedSpecialHandle(boolean isNeed)
    {
        MediaLog.i(TAG, "setIsNeedSpecialHandle :" + isNeed);
        TerminalManager.getCommonTerminals().setIsNeedSpecialHandle(isNeed);
    }

    /**
     * Needs no open camera. Negative input becomes 0. Input whose remainder mod 360 is above 3
     * becomes 3, e.g. 90 becomes 3. Input with a small remainder is forwarded unchanged, e.g. 2
     * stays 2 and 360 stays 360 because 360 % 360 is 0.
     */
    @Override
    public int getDisplayOrientation(int direction)
    {
                
        if(direction < 0)
        {
            MediaLog.e(TAG, "getDisplayOrientation, direction is invalid!"+" direction:"+direction);
        	direction = 0;
        }
        
        if(direction%360 > 3)
        {
            MediaLog.e(TAG, "getDisplayOrientation, direction is invalid!"+" direction:"+direction);
        	direction = 3;
        }
       
    	int result = TerminalManager.getCommonTerminals().getDisplayOrientation(direction);
        MediaLog.i(TAG, "getDisplayOrientation, direction: " + direction + ", displayOrientation: " + result);
        return result;
    }

    /**
     * Needs no open camera. A negative value gets 360 added once: -90 becomes 270, but -450
     * becomes -90 and is forwarded still negative. Values above 270 are reduced mod 360: 360
     * becomes 0 and 450 becomes 90, while 300 stays 300.
     */
    @Override
    public int getVideoRotation(int direction)
    {
        MediaLog.e(TAG, "getVideoRotation, direction is :" + direction);
        
        if(direction < 0)
        {
        	MediaLog.e(TAG, "getVideoRotation, direction is invalid!" );
        	direction += 360;
        }
        if(direction > 270 )
        {
        	direction %= 360;
        }
        int rotation = TerminalManager.getCommonTerminals().getVideoRotation(direction);

        MediaLog.i(TAG, "getVideoRotation, direction: " + direction + ", rotation: " + rotation);

        return rotation;
    }

    @Override
    public synchronized Object getCamera()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getCamera, mCamera is null, need open first");
            return null;
        }

        return mCamera.getCamera();
    }

    /**
     * Unlike getCamera, which asks the backend for its underlying camera object, this returns the
     * backend wrapper itself.
     */
    @Override
    public synchronized Object getCameraWrapper()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getCameraWrapper, mCamera is null, need open first");
            return null;
        }

        return mCamera;
    }

    /**
     * Degrees follow the same normalization as getVideoRotation: -90 becomes 270 and 450 becomes
     * 90. The null filePath check comes after that, so a null path returns false whatever the
     * angle.
     */
    @Override
    public synchronized boolean takePicture(int degrees, String filePath, ShutterCallback shutter, PictureCallback raw,
            PictureCallback jpeg)
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "takePicture, mCamera is null, need open first");
            return false;
        }
        if(degrees < 0)
        {
            MediaLog.e(TAG, "takePicture, direction is invalid, degrees:" + degrees);
            degrees += 360;
        }
        
        if(degrees > 270 )
        {
            MediaLog.e(TAG, "takePicture, direction is invalid, degrees:" + degrees);
            degrees %= 360;
        }
        
        if (filePath == null)
        {
            MediaLog.e(TAG, "takePicture, filePath is null");
            return false;
        }

        return mCamera.takePicture(degrees, filePath, shutter, raw, jpeg);
    }

    /**
     * A negative value becomes (rotation + 360) % 360, so -90 gives 270; -450 gives -90, which
     * stays negative and is passed on. Values above 270 are then reduced mod 360, so 360 gives 0.
     */
    @Override
    public synchronized boolean setRotation(int rotation)
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "setRotation, mCamera is null, need open first");
            return false;
        }

        if (rotation < 0)
        {
            MediaLog.e(TAG, "setRotation, direction is invalid:" + rotation);
            rotation = (rotation + 360) % 360;
        }
        if (rotation > 270)
        {
            MediaLog.e(TAG, "setRotation, direction is invalid:" + rotation);
            rotation %= 360;
        }

        return mCamera.setRotation(rotation);
    }

    /**
     * Negative degrees are rejected outright rather than wrapped; others are reduced mod 360, so
     * 450 becomes 90. The value is stored in TerminalManager before the camera call, so it stays
     * stored even if the camera returns false.
     */
    @Override
    public synchronized boolean setDisplayOrientation(int degrees)
    {
        MediaLog.e(TAG, "setDisplayOrientation, degrees is :" + degrees);
        if (mCamera == null)
        {
            MediaLog.e(TAG, "setDisplayOrientation, mCamera is null");
            return false;
        }

        if (degrees < 0)
        {
            MediaLog.e(TAG, "setDisplayOrientation, direction is invalid!");
            return false;
        }

        degrees = (degrees % 360);

        TerminalManager.getCommonTerminals().setDisplayOrientation(degrees);

        return mCamera.setDisplayOrientation(degrees);
    }

    @Override
    public synchronized Format transformFormat(String format)
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "transformFormat, mCamera is null, need open first");
            return null;
        }

        if(format == null)
        {
            MediaLog.e(TAG, "transformFormat, format is null");
            return null;
        }

        return mCamera.transformFormat(format);
    }

    /**
     * Zero sizes pass the check. The result of the backend call is not used: once the size reaches
     * the camera it is stored in TerminalManager and true is returned.
     */
    @Override
    public synchronized boolean setPreviewSize(int width, int height)
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "setPreviewSize, mCamera is null, need open first");
            return false;
        }
        if(width < 0 || height < 0)
        {
            MediaLog.e(TAG, "setPreviewSize, the para is invalid:" + width + "*" +height);
            return false;
        }
        mCamera.setPreviewSize(width,height);

        TerminalManager.getCommonTerminals().setCameraPreviewSize(width,height);
        
        return true;
    }

    @Override
    public synchronized boolean setPictureSize(Size pSize)
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "setPictureSize, mCamera is null, need open first");
            return false;
        }
        if(pSize == null)
        {
            MediaLog.e(TAG, "setPictureSize, pSize is null");
            return false;
        }

        return mCamera.setPictureSize(pSize);
    }

    @Override
    public synchronized Size getPictureSize()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getPictureSize, mCamera is null, need open first");
            return null;
        }

        return mCamera.getPictureSize();
    }

    @Override
    public synchronized List<Size> getSupportedPictureSizes()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getSupportedPictureSizes, mCamera is null, need open first");
            return null;
        }

        return mCamera.getSupportedPictureSizes();
    }

    @Override
    public synchronized List<Size> getSupportedPreviewSizes()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getSupportedPreviewSizes, mCamera is null, need open first");
            return null;
        }

        return mCamera.getSupportedPreviewSizes();
    }

    /**
     * Needs no open camera; the list comes from TerminalManager for the given type, and a negative
     * type gives null.
     */
    @Override
    public synchronized List<Dimension> getRecordVideoSizes(int cameraType)
    {
        if(cameraType < 0)
        {
            MediaLog.e(TAG, "getRecordVideoSizes, cameraType is invalid!");
            return null;
        }

        return TerminalManager.getCommonTerminals().getRecordVideoDimension(cameraType);
    }

    @Override
    public synchronized List<Size> getSupportedVideoSizes()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getSupportedVideoSizes, mCamera is null, need open first");
            return null;
        }

        return mCamera.getSupportedVideoSizes();
    }

    @Override
    public synchronized void setCameraErrorListener(ICameraErrorListener listener)
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "setCameraErrorListener, mCamera is null, need open first");
            return;
        }

        mCamera.setCameraErrorListener(listener);
    }

    /**
     * An IOException from the backend is logged and reported as false.
     */
    @Override
    public synchronized boolean setPreviewDisplay(SurfaceHolder surfaceHd)
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "setPreviewDisplay, surfaceHd, mCamera is null, need open first");
            return false;
        }

        boolean value = false;
        try
        {
            value = mCamera.setPreviewDisplay(surfaceHd);
        }
        catch (IOException e)
        {
            MediaLog.e(TAG, "setPreviewDisplay, surfaceHd, IOException");
        }

        return value;
    }

    /**
     * A Surface is wrapped in a FakeSurfaceHolder so it can go through the backend's SurfaceHolder
     * call. A null surface is passed as a null SurfaceHolder; the cast selects that
     * SurfaceHolder-typed call.
     */
    @Override
    public synchronized boolean setPreviewDisplay(Surface surface)
    {
        MediaLog.e(TAG, "setPreviewDisplay, surface is " + (surface == null ? "null" : "not null"));
        if (mCamera == null)
        {
            MediaLog.e(TAG, "setPreviewDisplay, mCamera is null, need open first");
            return false;
        }
        try
        {
            if (surface == null)
            {
                return mCamera.setPreviewDisplay((SurfaceHolder) null);
            }
            else
            {
                return mCamera.setPreviewDisplay(new FakeSurfaceHolder(surface));
            }
        }
        catch (IOException e)
        {
            MediaLog.e(TAG, "setPreviewDisplay, IOException");
        }
        return false;
    }

    @Override
    public synchronized boolean startPreview()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "startPreview, mCamera is null, need open first");
            return false;
        }

        return mCamera.startPreview();
    }

    @Override
    public synchronized boolean stopPreview()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "stopPreview, mCamera is null, need open first");
            return false;
        }

        return mCamera.stopPreview();
    }

    @Override
    public synchronized String getWhiteBalance()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getWhiteBalance, mCamera is null, need open first");
            return null;
        }

        return mCamera.getWhiteBalance();
    }

    @Override
    public synchronized boolean setWhiteBalance(String value)
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "setWhiteBalance, mCamera is null, need open first");
            return false;
        }
        if(value == null)
        {
            MediaLog.e(TAG, "setWhiteBalance, value is null");
            return false;
        }

        return mCamera.setWhiteBalance(value);
    }

    @Override
    public synchronized List<String> getSupportedWhiteBalance()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getSupportedWhiteBalance, mCamera is null, need open first");
            return null;
        }

        return mCamera.getSupportedWhiteBalance();
    }

    @Override
    public synchronized String getFlashMode()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getFlashMode, mCamera is null, need open first");
            return null;
        }

        return mCamera.getFlashMode();
    }

    @Override
    public synchronized boolean setFlashMode(String value)
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "setFlashMode, mCamera is null, need open first");
            return false;
        }
        if(value == null)
        {
            MediaLog.e(TAG, "setFlashMode, value is null");
            return false;
        }

        return mCamera.setFlashMode(value);
    }

    @Override
    public synchronized List<String> getSupportedFlashModes()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getSupportedFlashModes, mCamera is null, need open first");
            return null;
        }

        return mCamera.getSupportedFlashModes();
    }

    @Override
    public synchronized int getZoom()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getZoom, mCamera is null, need open first");
            return -1;
        }

        return mCamera.getZoom();
    }

    @Override
    public synchronized boolean setZoom(int value)
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "setZoom, mCamera is null, need open first");
            return false;
        }
        if(value < 0)
        {
            MediaLog.e(TAG, "setZoom, value is invalid!");
            return false;
        }

        return mCamera.setZoom(value);
    }

    @Override
    public synchronized boolean isZoomSupported()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "isZoomSupported, mCamera is null, need open first");
            return false;
        }

        return mCamera.isZoomSupported();
    }

    @Override
    public synchronized int getMaxZoom()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getMaxZoom, mCamera is null, need open first");
            return -1;
        }

        return mCamera.getMaxZoom();
    }

    @Override
    public synchronized List<Integer> getZoomRatios()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getZoomRatios, mCamera is null, need open first");
            return null;
        }

        return mCamera.getZoomRatios();
    }

    @Override
    public synchronized boolean isSmoothZoomSupported()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "isSmoothZoomSupported, mCamera is null, need open first");
            return false;
        }

        return mCamera.isSmoothZoomSupported();
    }

    /**
     * This and the focus and metering methods below work only when the open backend implements
     * ICameraNative. With an external camera they return false, -1 or null, the same values as
     * when nothing is open.
     */
    @Override
    public synchronized boolean setZoomChangeListener(ICameraManager.IZoomChangeListener listener)
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "setZoomChangeListener, mCamera is null, need open first");
            return false;
        }

        if(!(mCamera instanceof ICameraNative))
        {
            MediaLog.e(TAG, "setZoomChangeListener, ExtCamera don't support");
            return false;
        }

        return ((ICameraNative) mCamera).setZoomChangeListener(listener);
    }

    @Override
    public synchronized String getFocusMode()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getFocusMode, mCamera is null, need open first");
            return null;
        }

        return mCamera.getFocusMode();
    }

    @Override
    public synchronized boolean setFocusMode(String value)
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "setFocusMode, mCamera is null, need open first");
            return false;
        }
        if(value == null)
        {
            MediaLog.e(TAG, "setFocusMode, value is null");
            return false;
        }

        return mCamera.setFocusMode(value);
    }

    @Override
    public synchronized List<String> getSupportedFocusModes()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getSupportedFocusModes, mCamera is null, need open first");
            return null;
        }

        return mCamera.getSupportedFocusModes();
    }

    /**
     * -1 means either no camera is open or the open camera is not native.
     */
    @Override
    public synchronized int getMaxNumFocusAreas()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getMaxNumFocusAreas, mCamera is null, need open first");
            return -1;
        }
        if(!(mCamera instanceof ICameraNative))
        {
            MediaLog.e(TAG, "getMaxNumFocusAreas, ExtCamera don't support");
            return -1;
        }

        return ((ICameraNative)mCamera).getMaxNumFocusAreas();
    }

    @Override
    public synchronized List<Camera.Area> getFocusAreas()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getFocusAreas, mCamera is null, need open first");
            return null;
        }
        if(!(mCamera instanceof ICameraNative))
        {
            MediaLog.e(TAG, "getFocusAreas, ExtCamera don't support");
            return null;
        }

        return ((ICameraNative)mCamera).getFocusAreas();
    }

    @Override
    public synchronized boolean setFocusAreas(List<Camera.Area> focusAreas)
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "setFocusAreas, mCamera is null, need open first");
            return false;
        }
        if (focusAreas == null)
        {
            MediaLog.e(TAG, "setFocusAreas, focusAreas is null");
            return false;
        }
        if(!(mCamera instanceof ICameraNative))
        {
            MediaLog.e(TAG, "setFocusAreas, ExtCamera don't support");
            return false;
        }

        return ((ICameraNative)mCamera).setFocusAreas(focusAreas);
    }

    /**
     * A null callback is rejected before the backend check, so it returns false for any camera.
     */
    @Override
    public synchronized boolean autoFocus(AutoFocusCallback cb)
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "autoFocus, mCamera is null, need open first");
            return false;
        }
        if (cb == null)
        {
            MediaLog.e(TAG, "autoFocus, cb is null");
            return false;
        }
        if(!(mCamera instanceof ICameraNative))
        {
            MediaLog.e(TAG, "autoFocus, ExtCamera don't support");
            return false;
        }

        return ((ICameraNative)mCamera).autoFocus(cb);
    }

    @Override
    public synchronized boolean cancelAutoFocus()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "cancelAutoFocus, mCamera is null, need open first");
            return false;
        }
        if(!(mCamera instanceof ICameraNative))
        {
            MediaLog.e(TAG, "cancelAutoFocus, ExtCamera don't support");
            return false;
        }

        return ((ICameraNative)mCamera).cancelAutoFocus();
    }

    @Override
    public synchronized boolean setAutoFocusMoveCallback(AutoFocusMoveCallback cb)
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "setAutoFocusMoveCallback, mCamera is null, need open first");
            return false;
        }
        if (cb == null)
        {
            MediaLog.e(TAG, "setAutoFocusMoveCallback, cb is null");
            return false;
        }
        if(!(mCamera instanceof ICameraNative))
        {
            MediaLog.e(TAG, "setAutoFocusMoveCallback, ExtCamera don't support");
            return false;
        }

        return ((ICameraNative)mCamera).setAutoFocusMoveCallback(cb);
    }

    @Override
    public synchronized int getMaxNumMeteringAreas()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getMaxNumMeteringAreas, mCamera is null, need open first");
            return -1;
        }
        if(!(mCamera instanceof ICameraNative))
        {
            MediaLog.e(TAG, "getMaxNumMeteringAreas, ExtCamera don't support");
            return -1;
        }

        return ((ICameraNative)mCamera).getMaxNumMeteringAreas();
    }

    @Override
    public synchronized List<Camera.Area> getMeteringAreas()
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "getMeteringAreas, mCamera is null, need open first");
            return null;
        }
        if(!(mCamera instanceof ICameraNative))
        {
            MediaLog.e(TAG, "getMeteringAreas, ExtCamera don't support");
            return null;
        }

        return ((ICameraNative)mCamera).getMeteringAreas();
    }

    @Override
    public synchronized boolean setMeteringAreas(List<Camera.Area> meteringAreas)
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "setMeteringAreas, mCamera is null, need open first");
            return false;
        }
        if (meteringAreas == null)
        {
            MediaLog.e(TAG, "setMeteringAreas, meteringAreas is null");
            return false;
        }
        if(!(mCamera instanceof ICameraNative))
        {
            MediaLog.e(TAG, "setMeteringAreas, ExtCamera don't support");
            return false;
        }

        return ((ICameraNative)mCamera).setMeteringAreas(meteringAreas);
    }

    /**
     * 判断指定的camera目标是否已经打开
     * @param CameraId camera的要查询的id
     * @return 是否已经打开
     */
    @Override
    public synchronized boolean isCameraOpened(int CameraId)
    {
    	if (mCamera != null)
    	{
    		int openedType = mCamera.getCameraType();

    		MediaLog.e(TAG, "isCameraOpened, mCamera not null, openedCamera:" + openedType + ", queryCamera:" + CameraId);
            if (CameraId == openedType)
            {
                return true;
            }
    	}
    	else
    	{
    			MediaLog.e(TAG, "isCameraOpened, mCamera is null, queryCamera:" + CameraId);
    	}
    	return false;
    }

    /**
     * Reads only two keys: "Terminal_Direction" as an int and "need_special" as a boolean. Other
     * keys are ignored, and the result of setTerminalDirection is discarded. A missing open camera
     * does not matter here, since both values go to TerminalManager.
     */
    @Override
    public synchronized void setParameters(Bundle bundle)
    {
        if (bundle == null)
        {
            MediaLog.e(TAG, "setParameters, bundle is null, just return");
            return;
        }
        Set<String> keys = bundle.keySet();
        for (String key : keys)
        {
        	switch (key)
            {
                case "Terminal_Direction":
                    // Bundle.getInt returns 0 when the value is not an int, so a wrongly typed
                    // entry sets direction 0.
                    setTerminalDirection(bundle.getInt(key));
                    break;
                case "need_special":
                    setIsNeedSpecialHandle(bundle.getBoolean(key));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public synchronized boolean enableShutterSound(boolean enabled)
    {
        if (mCamera == null)
        {
            MediaLog.e(TAG, "enableShutterSound, mCamera is null, need open first");
            return false;
        }

        return mCamera.enableShutterSound(enabled);
    }

    /**
     * Only types 0 and 1 report the stored status; it is one flag, not one per type, last written
     * by a successful open of either built-in camera.
     */
    @Override
    public boolean getPlatformSupportRotate(int cameraType)
    {
        if ((cameraType == 0) || (cameraType == 1))
        {
            return TerminalManager.getCommonTerminals().getPlatformDegreeRotateStatus();
        }
        else
        {
            return false;
        }
    }

    /**
     * Passed straight to TerminalManager with no open-camera or range check; for types 0 and 1 it
     * can draw on the rotate size stored during open.
     */
    @Override
    public boolean isPreviewSizeSupportRotate(int cameraType,int w,int h)
    {
        return TerminalManager.getCommonTerminals().isPreviewSizeSupportRotate(cameraType,w,h);
    }
}
