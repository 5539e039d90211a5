/*
 * Tracks the camera and codec settings for one terminal and derives from them the preview format,
 * the H.264 encoder color format, rotation and the supported resolutions. resetCapability and
 * setCameraPreviewSize feed platform flags and the current preview size into
 * updateSupportPreviewFormat and updateSupportEncoderFormat, which pick the current formats.
 * Rotation results come from the current camera type, the cached camera orientation and
 * mTerminalDirection; getCameraBase and getCameraOrientation refresh the cached type and
 * orientation as a side effect. Resolution work runs from storeSupportResolution, which fills the
 * label map and then storeRecordVideoDimension, which files dimensions per camera type in
 * mDimension. clearSizes resets per-camera state but leaves mDimension, mCameraPreviewCapability
 * and the rotate-size lists alone.
 */
package lte.trunk.tapp.media.Terminals;

import android.hardware.Camera;
import android.media.MediaFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.media.camera.CameraFactory;
import lte.trunk.tapp.media.camera.ICameraBase;
import lte.trunk.tapp.media.camera.SizePixAdaptor;
import lte.trunk.tapp.media.streaming.hw.CodecCapability;
import lte.trunk.tapp.media.streaming.video.VideoQuality;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.PlatformInfo;
import lte.trunk.tapp.media.utils.TerminalCapability;
import lte.trunk.tapp.sdk.media.Dimension;
import lte.trunk.tapp.sdk.media.Format;
import lte.trunk.tapp.sdk.media.Size;
import lte.trunk.terminal.hardware.ExtCamera;

public class CommonTerminals implements ICommonTerminals {
    private static final String TAG = "CommonTerminals";

    /**
     * Filled by getSupportedPreviewFormat from the live camera parameters; it may be replaced by
     * null if the camera returns none.
     */
    private List<Integer> mPreviewFormats = new ArrayList<>();
    /**
     * Deduplicated encoder color formats set by setSupportedEncodingFormats; while empty,
     * setH264EncodingFormat skips its fallback check and isEncodingFormatSupport answers false.
     */
    private List<Integer> mH264EncodingFormats = new ArrayList<>();

    /**
     * Per camera type, the formats first registered by setCameraPreviewCapability; later
     * registrations for the same type are ignored.
     */
    private ConcurrentHashMap<Integer, List<Format>> mCameraPreviewCapability = new ConcurrentHashMap<Integer, List<Format>>();

    private final Object mCameraPreviewCapabilityLock = new Object();

    /**
     * Deduplicated sizes from the camera API, kept sorted largest area first by
     * getSupportedPreviewSizeListAPI.
     */
    private List<Size> mCurSupportedPreviewSizesAPI = new ArrayList<Size>(); /* store original API resloution */

    /**
     * Label to Format map filled by storePix; a label is written once and kept until clearSizes.
     */
    private ConcurrentHashMap<String, Format> mCurSupportResolutions = new ConcurrentHashMap<String, Format>(); /* store optimise resolution */

    /**
     * Sizes added alongside each new label in mCurSupportResolutions, in the order storePix
     * accepts them.
     */
    private List<Size> mCurSupportedPreviewSizes = new ArrayList<Size>(); /* store optimise API resloution */

    /**
     * The dimension list last built by storeRecordVideoDimension; it is the same list object
     * stored in mDimension for that camera type.
     */
    private List<Dimension> mCurDimension = new ArrayList<Dimension>();

    /**
     * Dimension lists keyed by camera type; reads and writes here go through mDimensionLock.
     */
    private ConcurrentHashMap<Integer, List<Dimension>> mDimension
        = new ConcurrentHashMap<Integer, List<Dimension>>(3);

    private final Object mDimensionLock = new Object();

    /**
     * -1 means not read yet or a USB camera; updated by getCameraOrientation.
     */
    private int mCurOrientation = -1;

    private int mCurPreviewFormat = -1;

    /**
     * -1 means unset; getEncodingFormat turns a negative value into 21 on read.
     */
    private int mCurH264EncodingFormat = -1;

    /**
     * Its resX and resY are the current preview size used by is1080P and the rotate-size lookups;
     * its bitrate is shared with setVideoEncodingBitRate.
     */
    private VideoQuality mCurCameraVideoQuality = new VideoQuality(176, 144, 25, 300000);

    private VideoQuality mOutRecorderVideoQuality = new VideoQuality(176, 144, 25, 300000);

    /**
     * Terminal direction in degrees, used by calRotateDegrees; setRecordingDirection converts a 0
     * to 3 step index into this unit.
     */
    private int mTerminalDirection = 0;

    /**
     * -1 means unknown; 0, 1 and 2 are tested by isRearCamera, isFrontCamera and isUsbCamera.
     */
    private int mCameraType = -1;

    private int mDisplayOrientation = 0;

    private int mPlatformRotateDegree = 0;

    /**
     * Quarter turns for software rotation, from 0 to 3, computed in updateNativeSoftRotatePara.
     */
    private int mSoftwareRotateType = 0;

    private boolean isNeedSpecial = false;

    private boolean isSupportDegreeRotate = false;

    private boolean isSupportUSBCamera = false;

    private boolean isSupportYUYV = false;

    private boolean isSupportYCbYCr = false;

    /**
     * Guards the three rotate-size lists, which are written and read from different calls.
     */
    private final Object mParaLock = new Object();

    private ArrayList<String> mRearSupportedRotateSizes = new ArrayList<String>();

    private ArrayList<String> mFrontSupportedRotateSizes = new ArrayList<String>();

    private ArrayList<String> mExtSupportedRotateSizes = new ArrayList<String>();

    /**
     * Order matters: resetCapability must run first so the capability flags are set before
     * printAllCapability logs them. mH264EncodingFormats is still empty here, so the encoder
     * format is picked without the 19 fallback.
     */
    CommonTerminals() {
        resetCapability();
        CodecCapability.getSupportedEncodingColorFormat(MediaFormat.MIMETYPE_VIDEO_AVC);
        printAllCapability();
    }

    @Override
    public void resetCapability() {
        MediaLog.i(TAG, "resetCapability");
        isSupportDegreeRotate = TerminalCapability.isSupportPlatformRotate();
        isSupportYUYV = TerminalCapability.isSupportYUYV();
        isSupportYCbYCr = TerminalCapability.isSupportYCbYCr();
        isSupportUSBCamera = TerminalCapability.isSupportUSBCamera();
        updateSupportPreviewFormat();
        updateSupportEncoderFormat();
    }

    @Override
    public boolean updateSupportUSBCamera(boolean isActiveUSB) {
        MediaLog.i(TAG, "updateSupportUSBCamera");
        // An active USB camera forces both packed YUV flags on and turns platform rotation off;
        // preview and encoder formats are not recomputed here, so they change only on the next
        // setCameraPreviewSize or resetCapability.
        if (isActiveUSB && isSupportUSBCamera) {
            isSupportYUYV = true;
            isSupportYCbYCr = true;
            isSupportDegreeRotate = false;
        } else {
            // Any other case, including an active USB camera on a terminal without USB support,
            // restores the flags from TerminalCapability.
            resetCapability();
        }
        return true;
    }

    @Override
    public void setPlatformDegreeRotateStatus(boolean isSupport) {
        isSupportDegreeRotate = isSupport;
    }

    @Override
    public boolean getPlatformDegreeRotateStatus() {
        return isSupportDegreeRotate;
    }

    @Override
    public void storePlatformSupportRotateSize(int cameraType, String sizeValue) {
        // A null or empty string returns early and keeps the previous list.
        if (null == sizeValue || sizeValue.isEmpty()) {
            MediaLog.i(TAG, " sizeValue == null || sizeValue.isEmpty ");
            return;
        }
        // Split on commas only, with no trimming, so a value must look like 1280x720,640x480
        // without spaces to match later lookups.
        String[] values = sizeValue.split(",");
        synchronized (mParaLock) {
            if (cameraType == 0) {
                mRearSupportedRotateSizes.clear();
                for (int i = 0; i < values.length; i++) {
                    mRearSupportedRotateSizes.add(values[i]);
                }
            } else {
                mFrontSupportedRotateSizes.clear();
                for (int i = 0; i < values.length; i++) {
                    mFrontSupportedRotateSizes.add(values[i]);
                }
            }
        }
        return;
    }

    @Override
    public boolean isPreviewSizeSupportRotate(int cameraType, int w, int h) {
        if (w <= 0 || h <= 0) {
            MediaLog.i(TAG, " inValid w or h");
            return false;
        }

        // For example 1280 and 720 give "1280x720", which also matches a stored "1280X720".
        String tempStr = w + "x" + h;

        if (1 == cameraType) {
            synchronized (mParaLock) {
                for (int i = 0; i < mFrontSupportedRotateSizes.size(); i++) {
                    if (tempStr.equalsIgnoreCase(mFrontSupportedRotateSizes.get(i))) {
                        MediaLog.i(TAG, "mNativeSupportedRotateSizes tempStr = " + tempStr
                                                      + " , return true ");
                        return true;
                    }
                }
            }
        } else if (0 == cameraType) {
            synchronized (mParaLock) {
                for (int i = 0; i < mRearSupportedRotateSizes.size(); i++) {
                    if (tempStr.equalsIgnoreCase(mRearSupportedRotateSizes.get(i))) {
                        MediaLog.i(TAG, "mNativeSupportedRotateSizes tempStr = " + tempStr
                                                      + " , return true ");
                        return true;
                    }
                }
            }
        } else {
            synchronized (mParaLock) {
                for (int i = 0; i < mExtSupportedRotateSizes.size(); i++) {
                    if (tempStr.equalsIgnoreCase(mExtSupportedRotateSizes.get(i))) {
                        MediaLog.i(TAG, "mExtSupportedRotateSizes tempStr = " + tempStr
                                                      + " , return true ");
                        return true;
                    }
                }
            }
        }

        MediaLog.i(TAG, "SupportRotate tempStr = " + tempStr + " , return false ");

        return false;
    }

    /**
     * Asks CameraFactory for the current wrapper; as a side effect it sets mCameraType to the
     * wrapper's type, or to -1 when there is no ICameraBase.
     */
    private ICameraBase getCameraBase() {
        Object cameraWrapper = CameraFactory.getCameraManager().getCameraWrapper();
        if (cameraWrapper instanceof ICameraBase) {
            mCameraType = ((ICameraBase) cameraWrapper).getCameraType();
            return (ICameraBase) cameraWrapper;
        }
        MediaLog.e(TAG, "getCameraBase, camera is null");
        mCameraType = -1;
        return null;
    }

    @Override
    public int getCameraOrientation() {
        ICameraBase camera = getCameraBase();
        if (null == camera) {
            MediaLog.e(TAG, "getCameraOrientation, camera is null");
            return -2;
        }

        // getCameraBase has just refreshed mCameraType, so this check sees the live camera.
        if (isUsbCamera()) {
            MediaLog.e(TAG, "getCameraOrientation, USB_camera doesn't have  CameraOrientation!");
            mCurOrientation = -1;
            return mCurOrientation;
        }

        Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
        // If getCameraInfo fails, the info object keeps its default field values and that
        // orientation is cached.
        getCameraInfo(camera.getCameraType(), mCameraInfo);
        mCurOrientation = mCameraInfo.orientation;

        if (mCurOrientation < 0) {
            MediaLog.e(TAG, "getCameraOrientation, this is invalid CameraOrientation:" + mCurOrientation);
        }
        return mCurOrientation;
    }

    private void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        // Catches the RuntimeException that Camera.getCameraInfo throws for a bad or unavailable
        // camera id, so callers carry on with the unfilled info.
        try {
            Camera.getCameraInfo(cameraId, cameraInfo);
        } catch (RuntimeException e) {
            MediaLog.e(TAG, " Camera.getCameraInfo exception " + e);
        }
    }

    @Override
    public boolean clearSizes() {
        MediaLog.i(TAG, "clearSizes");
        if (mCurSupportResolutions != null) {
            mCurSupportResolutions.clear();
        }

        if (mCurSupportedPreviewSizesAPI != null) {
            mCurSupportedPreviewSizesAPI.clear();
        }

        if (mCurSupportedPreviewSizes != null) {
            mCurSupportedPreviewSizes.clear();
        }

        if (mCurDimension != null) {
            mCurDimension.clear();
        }
        mCameraType = -1;
        mCurOrientation = -1;
        mDisplayOrientation = 0;
        isNeedSpecial = false;
        return true;
    }

    @Override
    public void clearRecorderVideoQuality() {
        // Only the size is zeroed; the bitrate is kept.
        mOutRecorderVideoQuality.resX = 0;
        mOutRecorderVideoQuality.resY = 0;
    }

    @Override
    public void printAllCapability() {
        MediaLog.i(TAG, "printAllCapability, isSupportPlatformRotate:"
                                      + isSupportDegreeRotate + ", isSupportYUYV:" + isSupportYUYV
                                      + ", isSupportYCbYCr:" + isSupportYCbYCr + ", isSupportUSBCamera:"
                                      + isSupportUSBCamera);
    }

    @Override
    public void printAllParas() {
        MediaLog.i(TAG, "printAllParas, cameraType:" + mCameraType
                                      + ", CameraOrientation:" + mCurOrientation + ", mCurPreviewFormat:"
                                      + mCurPreviewFormat + ", mCurH264EncodingFormat:" + mCurH264EncodingFormat
                                      + ", mCurCameraVideoQuality:" + mCurCameraVideoQuality
                                      + ", mOutRecorderVideoQuality:" + mOutRecorderVideoQuality
                                      + ", mTerminalDirection:" + mTerminalDirection + ", mDisplayOrientation:"
                                      + mDisplayOrientation + ", mPlatformRotateDegree:" + mPlatformRotateDegree
                                      + ", mSoftwareRotateType:" + mSoftwareRotateType);
    }

    @Override
    public boolean updateRotationPara() {
        boolean resultRet = false;
        int mode = getRotateMode();
        switch (mode) {
            case 1:
                resultRet = setPlatformRotatePara();
                break;
            case 2:
                resultRet = setSoftWareRotatePara();
                break;
            default:
                resultRet = doRotateNothing();
                break;
        }
        return resultRet;
    }

    /**
     * Platform rotation: software rotation is cleared before the degree is recomputed.
     */
    private boolean setPlatformRotatePara() {
        mSoftwareRotateType = 0;
        updatePlatformRotateDegree();
        return true;
    }

    private void updatePlatformRotateDegree() {
        // Uses the cached orientation, not a fresh read; any value whose remainder by 360 is not a
        // quarter turn, such as -1 for USB, keeps the previous degree.
        if ((mCurOrientation % 360 != 0)
                && (mCurOrientation % 360 != 90)
                && (mCurOrientation % 360 != 180)
                && (mCurOrientation % 360 != 270)) {
            MediaLog.e(TAG, "updatePlatformRotateDegree, cameraOrientation is err!");
            return;
        }

        // A negative direction also keeps the previous degree.
        if (mTerminalDirection < 0) {
            MediaLog.e(TAG, "updatePlatformRotateDegree, mTerminalDirection: " + mTerminalDirection);
            return;
        }

        mPlatformRotateDegree = calRotateDegrees(mTerminalDirection);
        MediaLog.i(TAG, "updatePlatformRotateDegree, mPlatformRotateDegree: "
                                      + mPlatformRotateDegree);
    }

    private boolean doRotateNothing() {
        mPlatformRotateDegree = 0;
        mSoftwareRotateType = 0;
        return true;
    }

    /**
     * Software rotation: the platform degree is cleared first, so a failure still leaves it at 0
     * while mSoftwareRotateType keeps its old value.
     */
    private boolean setSoftWareRotatePara() {
        mPlatformRotateDegree = 0;
        if (!updateNativeSoftRotatePara()) {
            MediaLog.e(TAG, "setSoftWareRotatePara failed! ");
            return false;
        }
        return true;
    }

    // 0: no rotation, 1: platform rotation, 2: software rotation
    int getRotateMode() {
        // Large preview sizes and USB cameras are never rotated.
        if (is1080P() || isUsbCamera()) {
            MediaLog.i(TAG, " USB or 1080P ");
            return 0;
        }

        if (PlatformInfo.isAltaniaTerminal()) {
            // The EP682 check comes before the general platform-support check, so for it only the
            // special-handle flag decides.
            if (PlatformInfo.isTerminalEP682()) {
                if (getIsNeedSpecialHandle()) {
                    return 1;
                } else {
                    return 2;
                }
            }

            if (isNeedPlatformRotate()) {
                return 1;
            } else {
                return 2;
            }
        }
        // Terminals outside the isAltaniaTerminal check always rotate in software.
        return 2;
    }

    boolean isNeedPlatformRotate() {
        // Platform rotation needs both the platform flag and the current preview size listed for
        // this camera type.
        return isSupportDegreeRotate
                       && isPreviewSizeSupportRotate(mCameraType, mCurCameraVideoQuality.resX,
                                                            mCurCameraVideoQuality.resY);
    }

    int calRotateDegrees(int direction) {
        // Rear cameras add the direction to the sensor orientation and front cameras subtract it;
        // for example rear, orientation 90, direction 90 gives (360+90+90)%360=180, and front,
        // orientation 270, direction 90 gives (360-90+270)%360=180.
        int mDegree = 0;
        // The camera type is read from the cached field before getCameraOrientation refreshes it,
        // and a USB or unknown type returns 0.
        if (isRearCamera()) {
            mDegree = (360 + direction + getCameraOrientation())
                              % 360;
        } else if (isFrontCamera()) {
            mDegree = (360 - direction + getCameraOrientation())
                              % 360;
        }
        return mDegree;
    }

    boolean isRearCamera() {
        return getCurCameraType() == 0;
    }

    boolean isFrontCamera() {
        return getCurCameraType() == 1;
    }

    boolean isUsbCamera() {
        return getCurCameraType() == 2;
    }

    @Override
    public int getPlatformRotateDegree() {
        return mPlatformRotateDegree;
    }

    private int getTerminalDirection() {
        return mTerminalDirection;
    }

    int getCurCameraType() {
        return mCameraType;
    }

    private boolean updateNativeSoftRotatePara() {
        // Reads a fresh orientation, which also refreshes mCameraType, unlike
        // updatePlatformRotateDegree which uses the cached value.
        int curOrientation = getCameraOrientation();
        if ((curOrientation % 360 != 0)
                && (curOrientation % 360 != 90)
                && (curOrientation % 360 != 180)
                && (curOrientation % 360 != 270)) {
            MediaLog.e(TAG, "updateNativeSoftRotatePara, native cameraOrientation is err!");
            return false;
        }

        if (getTerminalDirection() < 0) {
            MediaLog.e(TAG, "updateNativeSoftRotatePara, mTerminalDirection: "
                                          + mTerminalDirection);
            return false;
        }

        int mSoftwareRotateTypeTemp = calRotateDegrees(getTerminalDirection());
        // Degrees become quarter turns, for example 270 gives 3 and 180 gives 2.
        mSoftwareRotateType = mSoftwareRotateTypeTemp / 90;
        MediaLog.i(TAG, "updateNativeSoftRotatePara, mSoftwareRotateType:" + mSoftwareRotateType
                                      + ",mSoftwareRotateTypeTemp:" + mSoftwareRotateTypeTemp);
        return true;
    }

    @Override
    public int getSoftwareRotateType() {
        return mSoftwareRotateType;
    }

    @Deprecated
    @Override
    public boolean setRecordingDirection(int recordingDirection) {
        // Converts a 0 to 3 step index to degrees with step 1 as 0: 1 gives 0, 2 gives 90, 3 gives
        // 180, 0 gives 270.
        setTerminalDirection((recordingDirection * 90 - 90 + 360)
                                     % 360);
        return true;
    }

    @Override
    public boolean setTerminalDirection(int recordingDirection) {
        mTerminalDirection = recordingDirection;
        MediaLog.i(TAG, "setTerminalDirection, mTerminalDirection: " + mTerminalDirection);
        return true;
    }

    @Override
    public void setIsNeedSpecialHandle(boolean isNeed) {
        isNeedSpecial = isNeed;
    }

    boolean getIsNeedSpecialHandle() {
        MediaLog.i(TAG, "getIsNeedSpecialHandle, isNeedSpecial: " + isNeedSpecial);
        return isNeedSpecial;
    }

    @Override
    public int setDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
        return mDisplayOrientation;
    }

    @Override
    public int getDisplayOrientation() {
        MediaLog.i(TAG, "getDisplayOrientation, mDisplayOrientation: " + mDisplayOrientation);
        return mDisplayOrientation;
    }

    @Override
    public int getDisplayOrientation(int direction) {
        int result = 0;
        int displayOrientation = 0;

        if (direction < 0) {
            MediaLog.e(TAG, "getDisplayOrientation(int), direction is invalid:" + direction);
            direction = 0;
        }

        if (direction > 3) {
            MediaLog.e(TAG, "getDisplayOrientation(int), direction is invalid:" + direction);
            direction = 3;
        }

        // A negative cached type triggers one refresh through getCameraBase before giving up with
        // 0.
        if (mCameraType < 0) {
            getCameraBase();
            if (mCameraType < 0) {
                MediaLog.e(TAG, "getDisplayOrientation(int), cameraType is invalid!");
                return 0;
            }
        }

        if ((isFrontCamera()) || (isRearCamera())) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            getCameraInfo(mCameraType, info);
            int CameraOri = info.orientation;
            // When the platform already rotates the frames, the platform degree is taken off the
            // sensor orientation so the display is not turned twice; EP682 does this only with the
            // special-handle flag, other terminals only when the exchange capability is on and the
            // size is listed.
            if (PlatformInfo.isTerminalEP682()) {
                if (getIsNeedSpecialHandle()) {
                    CameraOri -= calRotateDegrees(mTerminalDirection);
                }
            } else {
                if (TerminalCapability.isSupportPlatformRotateResExchangeV4()) {

                    if (isPreviewSizeSupportRotate(mCameraType, mCurCameraVideoQuality.resX,
                                                           mCurCameraVideoQuality.resY)) {
                        CameraOri -= calRotateDegrees(mTerminalDirection);
                        MediaLog.i(TAG, " CameraOri = " + CameraOri);
                    }
                }
            }

            // For example step 1 is 90 degrees; a front camera at 270 gives (270+90)%360=0 and
            // then (360-0)%360=0, and a rear camera at 90 gives (90-90+360)%360=0.
            result = direction * 90 % 360;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (CameraOri + result) % 360;
                // Front cameras are mirrored, so the sum is turned the other way.
                result = (360 - result) % 360;
            } else {
                result = (CameraOri - result + 360) % 360;
            }

            MediaLog.i(TAG, "getDisplayOrientation(int), direction: " + direction
                                          + ", displayOrientation: " + result);
        }
        displayOrientation = result;
        mDisplayOrientation = displayOrientation;

        return displayOrientation;
    }

    @Override
    public int getVideoRotation(int direction) {
        int rotation = 0;

        if (direction < 0) {
            MediaLog.e(TAG, "getVideoRotation, direction is invalid:" + direction);
            // A negative direction is wrapped once, for example -90 becomes 270.
            direction = (direction + 360) % 360;
        }

        if (direction > 270) {
            MediaLog.e(TAG, "getVideoRotation, direction is invalid:" + direction);
            // A direction above 270 is reduced modulo 360, for example 450 becomes 90 and 360
            // becomes 0.
            direction = direction % 360;
        }

        if (mCameraType < 0) {
            getCameraBase();
            if (mCameraType < 0) {
                MediaLog.e(TAG, "getVideoRotation, cameraType is invalid!");
                return 0;
            }
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        getCameraInfo(mCameraType, info);

        // For example a back camera at 90 with direction 90 gives 180; a front camera at 270 with
        // direction 90 gives 180.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            rotation = (info.orientation + direction) % 360;
        } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation - direction + 360) % 360;
        }

        MediaLog.i(TAG, "getVideoRotation, direction: " + direction + ", rotation: " + rotation
                                      + ", cameraType: " + mCameraType);
        return rotation;
    }

    private boolean updateSupportEncoderFormat() {
        // The large-size format is used only when both packed YUV flags are on and the preview
        // size passes is1080P; after that YCbYCr support picks 25, and otherwise 21.
        if (isSpecial1080P()) {
            MediaLog.e(TAG, "updateSupportEncoderFormat, this is 1080P");
            return setH264EncodingFormat(2130706434);
        }

        if (isSupportYCbYCr) {
            return setH264EncodingFormat(25);
        }
        return setH264EncodingFormat(21);
    }

    private boolean setH264EncodingFormat(int encodeFormat) {
        // A negative request stores 21 and returns false.
        if (encodeFormat < 0) {
            MediaLog.e(TAG, "setH264EncodingFormat, encodeFormat is invalid, encodeFormat: "
                                          + encodeFormat);
            mCurH264EncodingFormat = 21;
            return false;
        }

        mCurH264EncodingFormat = encodeFormat;
        // Once encoder formats are known, a list holding 19 but not 21 forces 19 over whatever was
        // requested, even 25; for example a list of 19 and 25 with a request of 25 ends at 19.
        if (!mH264EncodingFormats.isEmpty()) {
            if (!isEncodingFormatSupport(21)
                    && isEncodingFormatSupport(19)) {
                mCurH264EncodingFormat = 19;
            }
        }

        MediaLog.i(TAG, "setH264EncodingFormat, previewFormat: " + mCurPreviewFormat
                                      + " ,H264EncodingFormat: " + mCurH264EncodingFormat);
        return true;
    }

    @Override
    public List<Integer> getSupportedEncodingFormats() {
        if (mH264EncodingFormats.isEmpty()) {
            MediaLog.e(TAG, "getSupportedEncodingFormats, mH264EncodingFormats is empty!");
        } else {
            MediaLog.i(TAG, "getSupportedEncodingFormats, mH264EncodingFormats: "
                                          + mH264EncodingFormats);
        }
        // Returns the live list, so callers see later changes made by setSupportedEncodingFormats.
        return mH264EncodingFormats;
    }

    @Override
    public boolean setSupportedEncodingFormats(int[] mEncodeFormats) {
        // A null array clears the known formats and returns false without recomputing the current
        // format.
        if (null == mEncodeFormats) {
            MediaLog.e(TAG, "setSupportedEncodingFormats, mEncodeFormats is null!");
            mH264EncodingFormats.clear();
            return false;
        }
        mH264EncodingFormats.clear();
        // Duplicates are dropped and the first order is kept, for example 21,19,21 becomes 21,19.
        for (int i = 0; i < mEncodeFormats.length; i++) {
            if (!mH264EncodingFormats.contains(mEncodeFormats[i])) {
                mH264EncodingFormats.add(mEncodeFormats[i]);
            }
        }

        if (mH264EncodingFormats.isEmpty()) {
            MediaLog.e(TAG, "setSupportedEncodingFormats, mH264EncodingFormats is empty!");
        }
        // Recomputed so the fallback to 19 can take effect with the new list.
        updateSupportEncoderFormat();
        return true;
    }

    @Override
    public int getEncodingFormat() {
        if (mCurH264EncodingFormat < 0) {
            mCurH264EncodingFormat = 21;
            MediaLog.e(TAG, "getEncodingFormat, mCurH264EncodingFormat is null, will set default: "
                                          + mCurH264EncodingFormat);
        }
        return mCurH264EncodingFormat;
    }

    @Override
    public boolean isEncodingFormatSupport(int encodingColorFormat) {
        if (mH264EncodingFormats.isEmpty()) {
            MediaLog.e(TAG, "isEncodingColorFormatSupport, mH264EncodingFormats is empty！");
            return false;
        }

        for (int i : mH264EncodingFormats) {
            if (encodingColorFormat == i) {
                return true;
            }
        }

        MediaLog.i(TAG, "isEncodingFormatSupport, mH264EncodingFormats don't contain encodingColorFormat："
                                      + encodingColorFormat);
        return false;
    }

    private boolean updateSupportPreviewFormat() {
        // Same rule as the encoder side: the large-size case and the no-YUYV case both use 0, and
        // YUYV support uses 1.
        if (isSpecial1080P()) {
            MediaLog.e(TAG, "updateSupportPreviewFormat, this is 1080P");
            return setPreviewFormat(0);
        }

        if (isSupportYUYV) {
            return setPreviewFormat(1);
        }
        return setPreviewFormat(0);
    }

    private boolean setPreviewFormat(int previewFormat) {
        // A negative request stores 0 and returns false.
        if (previewFormat < 0) {
            MediaLog.i(TAG, "setPreviewFormat, previewFormat is invalid, previewFormat:"
                                          + previewFormat);
            mCurPreviewFormat = 0;
            return false;
        }

        mCurPreviewFormat = previewFormat;
        MediaLog.i(TAG, "setPreviewFormat, previewFormat: " + mCurPreviewFormat);
        return true;
    }

    @Override
    public List<Integer> getSupportedPreviewFormat() {
        ICameraBase camera = getCameraBase();
        if (null == camera) {
            MediaLog.e(TAG, "getSupportedPreviewFormat, camera is null");
            return null;
        }

        // getCameraBase has just set mCameraType, so this guards against an unknown type from a
        // wrapper that returned one.
        if (mCameraType < 0) {
            MediaLog.e(TAG, "getSupportedPreviewFormats, camera is null");
            return null;
        }

        if (2 == mCameraType) {
            ExtCamera.Parameters parameters = ((ExtCamera) camera.getCamera()).getParameters();
            if (null == parameters) {
                MediaLog.e(TAG, "getSupportedPreviewFormat, para null");
                return null;
            }
            mPreviewFormats = parameters.getSupportedPreviewFormats();
        } else {
            Camera.Parameters parameters = ((Camera) camera.getCamera()).getParameters();
            if (null == parameters) {
                MediaLog.e(TAG, "getSupportedPreviewFormat, para null");
                return null;
            }
            mPreviewFormats = parameters.getSupportedPreviewFormats();
        }

        // Both branches return the cached list; an empty or null list is only logged.
        if (mPreviewFormats != null && !mPreviewFormats.isEmpty()) {
            MediaLog.i(TAG, "getSupportedPreviewFormats, mPreviewFormats:"
                                          + mPreviewFormats);
            return mPreviewFormats;
        } else {
            MediaLog.e(TAG, "getSupportedPreviewFormat, mPreviewFormats is Empty");
            return mPreviewFormats;
        }
    }

    @Override
    public int getPreviewFormat() {
        if (mCurPreviewFormat < 0) {
            mCurPreviewFormat = 0;
            MediaLog.e(TAG, "getPreviewFormat, mCurPreviewFormat is null, will set default: "
                                          + mCurPreviewFormat);
        }
        return mCurPreviewFormat;
    }

    @Override
    public boolean isPreviewFormatSupport(int previewColorFormat) {
        // Fetches formats from the camera only when nothing is cached, so a list from an earlier
        // camera stays in use until it is refreshed elsewhere.
        if (null == mPreviewFormats || mPreviewFormats.isEmpty()) {
            getSupportedPreviewFormat();
            if (null == mPreviewFormats || mPreviewFormats.isEmpty()) {
                MediaLog.e(TAG, "isPreviewFormatSupport, mPreviewFormats is empty！");
                return false;
            }
        }

        for (int i : mPreviewFormats) {
            if (previewColorFormat == i) {
                // Every listed format returns true, including 17 and 20.
                switch ((int) previewColorFormat) {
                    case 17:
                    case 20:
                    default:
                        return true;
                }
            }
        }

        MediaLog.i(TAG, "isPreviewFormatSupport, mPreviewFormats don't contain PreviewColorFormat："
                                      + previewColorFormat);
        return false;
    }

    @Override
    public boolean getIsNeedConvert() {
        // Conversion is needed whenever the YCbYCr format is not supported.
        return !isSupportYCbYCr;
    }

    private boolean isSpecial1080P() {
        if (isSupportYCbYCr && isSupportYUYV) {
            return is1080P();
        }
        return false;
    }

    boolean is1080P() {
        // Needs a positive size whose area is above 921600; for example 1280x720 is exactly 921600
        // and gives false, while 1920x1080 gives true.
        return (mCurCameraVideoQuality.resX > 0)
                       && (mCurCameraVideoQuality.resY > 0)
                       && (mCurCameraVideoQuality.resX * mCurCameraVideoQuality.resY 
                               > 921600);
    }

    @Override
    public List<Size> getSupportedPreviewSizeListAPI() {
        MediaLog.i(TAG, "getSupportedPreviewSizeListAPI");
        ICameraBase camera = getCameraBase();
        if (camera == null) {
            MediaLog.e(TAG, "getSupportedPreviewSizeListAPI,  camera null");
            mCurSupportedPreviewSizesAPI.clear();
            return mCurSupportedPreviewSizesAPI;
        }

        Set<Size> setPreviewSize = null;
        if (2 == mCameraType) {
            ExtCamera.Parameters parameters = ((ExtCamera) camera.getCamera()).getParameters();
            if (parameters == null) {
                MediaLog.e(TAG, "getSupportedPreviewSizeListAPI, ExtCamera para is null");
                mCurSupportedPreviewSizesAPI.clear();
                return mCurSupportedPreviewSizesAPI;
            }

            List<Size> uniqSizeList = new ArrayList<Size>();
            List<ExtCamera.Size> cameraSizes = parameters.getSupportedPreviewSizes();
            if (cameraSizes == null) {
                MediaLog.e(TAG, "getSupportedPreviewSizeListAPI, ExtCamera cameraSizes is null");
                mCurSupportedPreviewSizesAPI.clear();
                return mCurSupportedPreviewSizesAPI;
            }

            uniqSizeList = convertSizeExtCamera(cameraSizes);
            // Passing through a HashSet collapses sizes that are equal under Size.equals, but
            // leaves the order unspecified, so the list is sorted afterwards.
            setPreviewSize = new HashSet<Size>(uniqSizeList);
            mCurSupportedPreviewSizesAPI = new ArrayList<Size>(setPreviewSize);
        } else {
            Camera.Parameters parameters = ((Camera) camera.getCamera()).getParameters();
            if (parameters == null) {
                MediaLog.e(TAG, "getSupportedPreviewSizeListAPI, para is null");
                mCurSupportedPreviewSizesAPI.clear();
                return mCurSupportedPreviewSizesAPI;
            }

            List<Size> uniqSizeList = new ArrayList<Size>();
            List<Camera.Size> cameraSizes = parameters.getSupportedPreviewSizes();
            if (cameraSizes == null) {
                MediaLog.e(TAG, "getSupportedPreviewSizeListAPI, cameraSizes is null");
                mCurSupportedPreviewSizesAPI.clear();
                return mCurSupportedPreviewSizesAPI;
            }

            uniqSizeList = convertSize(cameraSizes);
            setPreviewSize = new HashSet<Size>(uniqSizeList);
            mCurSupportedPreviewSizesAPI = new ArrayList<Size>(setPreviewSize);
        }

        // Largest area first, the order storeSupportResolution and storeRecordVideoDimension
        // expect.
        sortSizeListInReversedOrder(mCurSupportedPreviewSizesAPI);
        return mCurSupportedPreviewSizesAPI;
    }

    @Override
    public ConcurrentHashMap<String, Format> getSupportResolutions() {
        // Returns the live map, which storePix fills and clearSizes empties.
        return mCurSupportResolutions;
    }

    private List<Size> convertSize(List<Camera.Size> cameraSizes) {
        if (cameraSizes == null) {
            MediaLog.e(TAG, "convertSize, cameraSizes is null");
            return null;
        }
        List<Size> sizes = new ArrayList<Size>(cameraSizes.size());
        for (Camera.Size cameraSize : cameraSizes) {
            sizes.add(new Size(cameraSize.width, cameraSize.height));
        }
        return sizes;
    }

    private List<Size> convertSizeExtCamera(List<ExtCamera.Size> extSizes) {
        if (extSizes == null) {
            MediaLog.e(TAG, "convertSizeExtCamera, extSizes is null");
            return null;
        }
        List<Size> sizes = new ArrayList<Size>(extSizes.size());
        for (ExtCamera.Size extSize : extSizes) {
            sizes.add(new Size(extSize.width, extSize.height));
        }
        return sizes;
    }

    @Override
    public VideoQuality getCameraVideoQuality() {
        MediaLog.i(TAG, "getCameraVideoQuality, VideoQuality: " + mCurCameraVideoQuality);
        return mCurCameraVideoQuality;
    }

    @Override
    public boolean setCameraPreviewSize(int width, int height) {
        MediaLog.i(TAG, "setCameraPreviewSize, size: " + width + "X" + height);
        mCurCameraVideoQuality.resX = width;
        mCurCameraVideoQuality.resY = height;
        updateSupportPreviewFormat();
        updateSupportEncoderFormat();
        return true;
    }

    @Override
    public VideoQuality getRecorderVideoQuality() {
        return mOutRecorderVideoQuality;
    }

    @Override
    public boolean setRecorderVideoSize(int width, int height) {
        MediaLog.i(TAG, "setRecorderVideoSize, size: " + width + "X" + height);
        mOutRecorderVideoQuality.resX = width;
        mOutRecorderVideoQuality.resY = height;
        return true;
    }

    @Override
    public void storeSupportResolution(List<Size> sizeList, int mCameraType) {
        if (sizeList == null) {
            MediaLog.e(TAG, "storeSupportResolution, ERR, input sizeList is null");
            return;
        }

        // Sorting largest first means each band keeps the biggest size in it, since only the first
        // size seen fills a slot.
        sortSizeListInReversedOrder(sizeList);

        String pix = null;
        Size defaultSize1080P = null;
        Size defaultSize720P = null;
        Size defaultSizeD1 = null;
        Size defaultSizeCIF = null;
        Size defaultSizeQCIF = null;

        // Labels from SizePixAdaptor filter sizes out, but the slot is chosen by area. For example
        // 1920x1080 (2073600) goes to the 1080P slot, 1280x720 (921600) to 720P, 640x480 (307200)
        // to D1, 352x288 (101376) to CIF, and 176x144 (25344) to QCIF.
        for (Size size : sizeList) {
            pix = SizePixAdaptor.matchPix(size);
            if (null == pix) {
                continue;
            }

            // The front camera (type 1) never stores 1080P, and stores 720P only when
            // TerminalCapability asks for it.
            if ((1 == mCameraType) && ("1080P".equals(pix))) {
                continue;
            }

            if ((1 == mCameraType)
                    && ("720P".equals(pix))
                    && (!TerminalCapability.isNeed720PForFrontCamera())) {
                continue;
            }

            // Type 2 skips sizes labelled 1080P or QCIF.
            if ((2 == mCameraType)
                    && (("1080P".equals(pix)) || ("QCIF".equals(pix)))) {
                continue;
            }

            // Sizes above 2073600 pixels are never stored.
            if ((size.width * size.height) > 2073600) {
                continue;
            }

            if ((size.width * size.height) > 921600) {
                if (null == defaultSize1080P) {
                    defaultSize1080P = size;
                }
                continue;
            }

            if ((size.width * size.height) > 414720) {
                if (null == defaultSize720P) {
                    defaultSize720P = size;
                }
                continue;
            }

            if ((size.width * size.height) > 101376) {
                if (null == defaultSizeD1) {
                    defaultSizeD1 = size;
                }
                continue;
            }

            if ((size.width * size.height) > 25344) {
                if (null == defaultSizeCIF) {
                    defaultSizeCIF = size;
                }
                continue;
            }

            if (null == defaultSizeQCIF) {
                defaultSizeQCIF = size;
            }
        }

        // Smaller labels are stored first, so mCurSupportedPreviewSizes ends up in ascending order
        // of label.
        storePix("QCIF", defaultSizeQCIF);
        storePix("CIF", defaultSizeCIF);
        storePix("D1", defaultSizeD1);
        if (1 != mCameraType) {
            storePix("720P", defaultSize720P);
            storePix("1080P", defaultSize1080P);
        } else {
            if (TerminalCapability.isNeed720PForFrontCamera()) {
                storePix("720P", defaultSize720P);
            }
        }

        // Runs even when no label was stored.
        storeRecordVideoDimension(mCameraType);
    }

    private void sortSizeListInReversedOrder(List<Size> sizeList) {
        if (sizeList == null) {
            MediaLog.e(TAG, "sortSizeListInReversedOrder, ERR, input sizeList is null");
            return;
        }
        // Compares by area, largest first; Collections.sort is stable, so sizes of equal area keep
        // their input order.
        Collections.sort(sizeList, new Comparator<Size>() {
            @Override
            public int compare(Size size1, Size size2) {
                return ((size2.width * size2.height) - (size1.width * size1.height));
            }
        });
        return;
    }

    /**
     * Adds a label only once until clearSizes, so the first call for a label wins and its size is
     * also appended to mCurSupportedPreviewSizes.
     */
    private void storePix(String pix, Size val) {
        if (null == pix) {
            return;
        }
        if (null == val) {
            return;
        }
        if (mCurSupportResolutions.containsKey(pix)) {
            return;
        }
        mCurSupportResolutions.put(pix, new Format(pix, val.width, val.height));
        mCurSupportedPreviewSizes.add(val);
    }

    private void storeRecordVideoDimension(int cameraType) {
        // Builds one Dimension per API size; all of them carry the same direction value, which
        // depends only on the camera orientation.
        List<Dimension> mDimensionSet = new ArrayList<Dimension>();
        // A negative type is replaced by the live camera type; if that is also unknown nothing is
        // stored.
        if (cameraType < 0) {
            getCameraBase();
            if (mCameraType < 0) {
                MediaLog.e(TAG, "storeRecordVideoDimension, cameraType is invalid!");
                return;
            } else {
                cameraType = mCameraType;
            }
        }

        // Refreshes the cached orientation; a negative value, such as -1 for USB, stores nothing.
        getCameraOrientation();
        if (mCurOrientation < 0) {
            if (2 == cameraType) {
                MediaLog.e(TAG, "storeRecordVideoDimension, Dimension doesn't support USB_Camera! USB_Camera's CameraOrientation is -1");
            }
            return;
        }

        int direction = 8;
        // Loads the API sizes if they are not cached yet.
        if (mCurSupportedPreviewSizesAPI.isEmpty()) {
            getSupportedPreviewSizeListAPI();
        }

        // Works on a copy so the shared API list stays intact.
        List<Size> mCur = new ArrayList<Size>(mCurSupportedPreviewSizesAPI);

        if ((mCurOrientation == 0) || (mCurOrientation == 180)) {
            direction = 8;
            // Each pass takes the head, removes it and restarts the iterator, so sizes are added
            // in list order, largest first.
            Iterator<Size> iterator = mCur.iterator();
            while (iterator.hasNext()) {
                Size curSize = iterator.next();
                mCur.remove(curSize);
                iterator = mCur.iterator();
                mDimensionSet.add(new Dimension(curSize.width, curSize.height, direction));
            }
        } else if ((mCurOrientation == 90) || (mCurOrientation == 270)) {
            // Quarter-turn orientations use direction 1, while 0 and 180 use 8.
            direction = 1;
            Iterator<Size> iterator = mCur.iterator();
            while (iterator.hasNext()) {
                Size curSize = iterator.next();
                mCur.remove(curSize);
                iterator = mCur.iterator();
                mDimensionSet.add(new Dimension(curSize.width, curSize.height, direction));
            }
        }

        // An orientation that is not one of the four values stores an empty list, replacing any
        // earlier list for that type.
        mCurDimension = mDimensionSet;
        synchronized (mDimensionLock) {
            mDimension.put(cameraType, mCurDimension);
        }
    }

    @Override
    public List<Dimension> getRecordVideoDimension(int cameraType) {
        if (cameraType < 0) {
            MediaLog.e(TAG, "getRecordVideoDimension, cameraType is invalid, get current cameraType!");
            getCameraBase();
            if (mCameraType < 0) {
                MediaLog.e(TAG, "getRecordVideoDimension, current cameraType is still invalid!");
                return null;
            } else {
                cameraType = mCameraType;
            }
        }

        synchronized (mDimensionLock) {
            if (mDimension == null) {
                MediaLog.e(TAG, "getRecordVideoDimension, mDimension is null!");
                return null;
            }

            return mDimension.get(cameraType);
        }
    }

    @Override
    public ConcurrentHashMap<Integer, List<Format>> getCameraPreviewCapability() {
        synchronized (mCameraPreviewCapabilityLock) {
            if (mCameraPreviewCapability == null) {
                MediaLog.e(TAG, "getCameraPreviewCapability, mCameraPreviewCapability is null!");
                return null;
            }

            if (mCameraPreviewCapability.isEmpty()) {
                MediaLog.e(TAG, "getCameraPreviewCapability, mCameraPreviewCapability is isEmpty! ");
            }
            return mCameraPreviewCapability;
        }
    }

    @Override
    public List<Format> getCameraPreviewCapability(int mCameraType) {
        if (mCameraType < 0) {
            MediaLog.e(TAG, "getCameraPreviewCapability(int), cameraType is invalid!");
            return null;
        }

        synchronized (mCameraPreviewCapabilityLock) {
            if (mCameraPreviewCapability == null) {
                MediaLog.e(TAG, "getCameraPreviewCapability(int), mCameraPreviewCapability is null!");
                return null;
            }

            if (mCameraPreviewCapability.containsKey(mCameraType)) {
                return mCameraPreviewCapability.get(mCameraType);
            } else {
                MediaLog.e(TAG, "getCameraPreviewCapability(int), mCameraPreviewCapability don't contain "
                                              + mCameraType);
                return null;
            }
        }
    }

    @Override
    public Boolean setCameraPreviewCapability(int mCameraType, List<Format> mFormats) {
        if (mCameraType < 0) {
            MediaLog.e(TAG, "setCameraPreviewCapability, mCameraType is invalid! ");
            return false;
        }

        if (mFormats == null) {
            MediaLog.e(TAG, "setCameraPreviewCapability, mFormats is null!");
            return false;
        }

        synchronized (mCameraPreviewCapabilityLock) {
            if (mCameraPreviewCapability == null) {
                MediaLog.e(TAG, "setCameraPreviewCapability, mCameraPreviewCapability is null!");
                return false;
            }

            if (mCameraPreviewCapability.containsKey(mCameraType)) {
                MediaLog.e(TAG, "setCameraPreviewCapability, mCameraPreviewCapability contain mCameraType: "
                                              + mCameraType);
                return true;
            } else {
                // The formats are stored before the dimension checks below, so a false return from
                // them still leaves the capability registered.
                mCameraPreviewCapability.put(mCameraType, mFormats);
            }
        }

        if (2 == mCameraType) {
            MediaLog.e(TAG, "setCameraPreviewCapability, this is USB_CAMERA,don't need mCurDimension! ");
            return true;
        }

        // Requires storeRecordVideoDimension to have run for the current camera first.
        if (mCurDimension.isEmpty()) {
            MediaLog.e(TAG, "setCameraPreviewCapability, mCurDimension is empty ! ");
            return false;
        }

        synchronized (mDimensionLock) {
            if (mDimension == null) {
                MediaLog.e(TAG, "setCameraPreviewCapability, mDimension is null! ");
                return false;
            }

            if (mDimension.containsKey(mCameraType)) {
                MediaLog.e(TAG, "setCameraPreviewCapability, mDimension don't contain mCameraType: "
                                              + mCameraType);
                return true;
            } else {
                mDimension.put(mCameraType, mCurDimension);
            }
        }
        return true;
    }

    @Override
    public Boolean deleteCameraPreviewCapability(int mCameraType) {
        if (mCameraType < 0) {
            MediaLog.e(TAG, "deleteCameraPreviewCapability, mCameraType is invalid! ");
            return false;
        }

        synchronized (mCameraPreviewCapabilityLock) {
            if (mCameraPreviewCapability == null) {
                MediaLog.e(TAG, "deleteCameraPreviewCapability, mCameraPreviewCapability is null!");
                return false;
            }

            if (!mCameraPreviewCapability.containsKey(mCameraType)) {
                MediaLog.e(TAG, "deleteCameraPreviewCapability, mCameraPreviewCapability don't contain mCameraType: "
                                              + mCameraType);
                return true;
            } else {
                mCameraPreviewCapability.remove(mCameraType);
            }
        }

        synchronized (mDimensionLock) {
            if (mDimension == null) {
                MediaLog.e(TAG, "deleteCameraPreviewCapability, mDimension is null! ");
                return true;
            }

            if (!mDimension.containsKey(mCameraType)) {
                MediaLog.e(TAG, "deleteCameraPreviewCapability, mDimension don't contain mCameraType: "
                                              + mCameraType);
                return true;
            } else {
                mDimension.remove(mCameraType);
            }
        }

        MediaLog.i(TAG, "deleteCameraPreviewCapability, mCameraType:" + mCameraType);
        return true;
    }

    @Override
    public void printSupportedResolution(int mCameraType) {
        if (mCurSupportedPreviewSizesAPI.isEmpty()) {
            MediaLog.e(TAG, "printSupportedResolution, type: " + mCameraType
                                          + ", original API Sizes is Empty!");
        }

        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, Format>> entrySet = mCurSupportResolutions.entrySet();
        for (Iterator<Map.Entry<String, Format>> iter = entrySet.iterator(); iter.hasNext(); ) {
            Map.Entry<String, Format> entry = iter.next();
            sb.append(entry.getValue());
            sb.append(",");
        }

        // Drops the trailing comma left by the loop.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        MediaLog.i(TAG, "printSupportedResolution, type: " + mCameraType + ", original API Sizes:"
                                      + mCurSupportedPreviewSizesAPI.toString()
                                      + ", SupportResolutionsSize: " + sb.toString());
    }

    @Override
    public boolean setVideoEncodingBitRate(int bitRate) {
        MediaLog.i(TAG, "setVideoEncodingBitRate, bitRate: " + bitRate);
        mCurCameraVideoQuality.bitrate = bitRate;
        mOutRecorderVideoQuality.bitrate = bitRate;
        return true;
    }

}
