/*
 * Captures camera preview frames and sends them out as an RTP video stream, using one of two
 * paths. In the MediaRecorder path, the native camera records into mSender's descriptor, and the
 * packetizer reads mReceiver's stream once it has scanned past the container header. In the
 * MediaCodec path, frames queued through addPreviewInfo are taken one at a time by a HandlerThread
 * task, which strips leading bytes, rotates, snapshots, watermarks and converts each frame, then
 * queues it into the encoder and hands the camera buffer back; the packetizer reads encoder output
 * through a MediaCodecInputStream. mMediaCodecLock guards encoder calls shared by the control
 * methods and that thread, mPreviewDataLock guards the frame queue, mParaLock guards the running
 * flag and the lazily built callbacks, and mLockOperate serializes stop with the two adjust
 * methods.
 */
package lte.trunk.tapp.media.streaming.video;

import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import lte.trunk.tapp.media.MediaConfigureDataManger;
import lte.trunk.tapp.media.Terminals.TerminalManager;
import lte.trunk.tapp.media.camera.CameraFactory;
import lte.trunk.tapp.media.camera.ICameraBase;
import lte.trunk.tapp.media.camera.ICameraExt;
import lte.trunk.tapp.media.camera.ICameraNative;
import lte.trunk.tapp.media.externalDevices.suiwenGlass.SuiwenDataCallback;
import lte.trunk.tapp.media.externalDevices.suiwenGlass.SuiwenGlassManager;
import lte.trunk.tapp.media.newrecorder.algorithm.AdaptiveNetwork.AdaptiveNetwork;
import lte.trunk.tapp.media.newrecorder.algorithm.AdaptiveNetwork.IAdaptiveNetworkListener;
import lte.trunk.tapp.media.streaming.MediaStream;
import lte.trunk.tapp.media.streaming.exceptions.ConfNotSupportedException;
import lte.trunk.tapp.media.streaming.gl.FakeSurface;
import lte.trunk.tapp.media.streaming.gl.FakeSurfaceHolder;
import lte.trunk.tapp.media.streaming.hw.CodecManager;
import lte.trunk.tapp.media.streaming.hw.NV21Convertor;
import lte.trunk.tapp.media.streaming.hw.Nv21PictureRotateUtils;
import lte.trunk.tapp.media.streaming.mp4.H264EncodeParameters;
import lte.trunk.tapp.media.streaming.mp4.H264EncodeParasGenerator;
import lte.trunk.tapp.media.streaming.rtcp.VideoRecordingParasOTA;
import lte.trunk.tapp.media.streaming.rtp.MediaCodecInputStream;
import lte.trunk.tapp.media.streaming.video.source.DataCallbackBase;
import lte.trunk.tapp.media.streaming.video.source.ExtCameraPreviewCallback;
import lte.trunk.tapp.media.streaming.video.source.NativeCameraPreviewCallback;
import lte.trunk.tapp.media.streaming.video.source.PreviewInfo;
import lte.trunk.tapp.media.streaming.video.source.SuiwenGlassDataCallback;
import lte.trunk.tapp.media.streaming.video.source.externalInterface.IPreviewCallbackNative;
import lte.trunk.tapp.media.utils.CommonMethods;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.PlatformInfo;
import lte.trunk.tapp.media.watermark.WaterMark;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.media.Format;
import lte.trunk.tapp.sdk.media.SnapshotListener;

/**
 * Don't use this class directly.
 */
public abstract class  VideoStream extends MediaStream
{
    protected final static String TAG = "VideoStream";

    /**
     * Preview target surface; whenever it is null, encodeWithMediaRecorder, recordInFront and
     * startSampling put the surface of a new FakeSurface here instead.
     */
    protected Surface mSurface = null;
    protected SharedPreferences mSettings = null;
    /**
     * Passed unchanged to MediaRecorder.setVideoEncoder; this class never assigns it beyond the -1
     * default.
     */
    protected int mVideoEncoder = -1;
    /**
     * Non-null while the preview runs on a private fake surface: startSampling prefers it over
     * mSurface, and recordInFront and stop release it and set it back to null.
     */
    protected FakeSurface mFakeSurface = null;
    /**
     * The three preview callbacks are created lazily, at most once each, by their getters under
     * mParaLock, and forceLogStatistics reads them under the same lock.
     */
    protected IPreviewCallbackNative mNativeCameraPreviewCallback = null;
    protected Object mExtCameraPreviewCallback = null;
    private SuiwenDataCallback mSuiwenDataCallback = null;
    /**
     * The requested orientation is copied into mOrientation only when configure runs, so a change
     * made after configure has no effect until the next configure.
     */
    protected int mRequestedOrientation = 0, mOrientation = 0;
    /**
     * Preview layout code read from TerminalManager. A value of 1 sizes camera buffers at 2 bytes
     * per pixel and can select the padded row copy. A value of 0 makes snapshots NV21, and any
     * non-zero value makes them YUY2.
     */
    protected int mPreviewColorFormat = 0;
    /**
     * The constructor replaces this default with TerminalManager's encoding format, and
     * configureMediaCodec reads it again.
     */
    protected int mEncodingColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    /**
     * mCameraLocked starts true, so the first lockCamera does nothing and the first unlockCamera
     * really unlocks.
     */
    protected boolean mCameraLocked = true, mUpdated = false;
    protected String mMimeType = null;
    protected int mCameraImageFormat = -1;
    /**
     * When true, every frame passes through NV21Convertor before reaching the encoder; when false,
     * the raw bytes are copied, with row padding in one case.
     */
    protected boolean mConvertPreviewData = true;
    protected boolean mRotate = false;
    /**
     * Decides whether encodeWithMediaCodecMethod1 starts camera sampling right away; when false,
     * frames only flow after an explicit startSampling.
     */
    private boolean mDefaultSamplingState = true;
    /**
     * Reloaded from TerminalManager on every processed frame; zero means no software rotation.
     */
    protected int mSoftwareRotateType = 0;
    private final Object mParaLock = new Object();
    protected boolean mIsRunning = false;
    /**
     * Makes startSampling and stopSampling return early when they are already in the requested
     * state.
     */
    protected boolean mIsSampling = false;
    /**
     * Rebuilt with the longer and the shorter side of the camera resolution whenever the
     * MediaCodec pipeline is built or rebuilt.
     */
    protected Nv21PictureRotateUtils mNv21PicRotateUtils = null;
    protected NV21Convertor convertor = null;
    protected boolean mIsRecordOnBackground = true;
    /**
     * Handed to the convertor as setColorPanesReversed in configureConvertor, so a change takes
     * effect on the next pipeline build or rebuild.
     */
    protected boolean mIsRecordColorReversed = false;

    /**
     * mCameraQuality sizes camera buffers, convertor input and the rotation helper, while
     * mRecorderQuality sizes the encoder, convertor output, watermark and snapshot;
     * getParasFromCameraDB replaces both references.
     */
    protected VideoQuality mCameraQuality;
    protected VideoQuality mRecorderQuality;

    @Override
    public abstract String getSessionDescription() throws IllegalStateException;

    /**
     * Held by stop and by both adjust methods, so a teardown cannot interleave with an encoder
     * rebuild.
     */
    private Object mLockOperate = new Object();
    public void setRecordOnBackground(boolean isRecordOnBackground)
    {
        mIsRecordOnBackground = isRecordOnBackground;
    }

    public void setRecordColorReversed(boolean isRecordColorReversed)
    {
        mIsRecordColorReversed = isRecordColorReversed;
    }

    /**
     * Reloads both qualities, both color formats and the convert flag from TerminalManager.
     * Because the quality references are replaced, changes made on the previous quality objects
     * are no longer visible here afterwards.
     */
    public void getParasFromCameraDB()
    {
        mCameraQuality = TerminalManager.getCommonTerminals().getCameraVideoQuality();
        mRecorderQuality = TerminalManager.getCommonTerminals().getRecorderVideoQuality();

        mPreviewColorFormat = TerminalManager.getCommonTerminals().getPreviewFormat();
        mEncodingColorFormat = TerminalManager.getCommonTerminals().getEncodingFormat();

        mConvertPreviewData = TerminalManager.getCommonTerminals().getIsNeedConvert();
    }

    /**
     * Reads the terminal parameters first, so the quality fields are usable right away, and then
     * builds the AdaptiveNetwork that stop and all the adaptive delegators use. The field's null
     * initializer further down runs before this body, so it does not undo this assignment.
     */
    public VideoStream() 
    {
    	getParasFromCameraDB();

        mAdaptiveNetwork = new AdaptiveNetwork();
    }

    public void setSurfaceView(Surface surface)
    {
        mSurface = surface;
    }

    public void setRtpRtxSsrc(long ssrc)
    {
        // The call is silently ignored while mPacketizer is null.
        if(mPacketizer != null)
        {
            mPacketizer.setRtpRtxSsrc(ssrc);
        }
    }

    public void setRtxHistoryTimeMs(int time)
    {
        MediaLog.i(TAG,"setRtxHistoryTimeMs " + time);
        // Dropped when there is no packetizer yet, so it has to be called after the packetizer
        // exists.
        if(mPacketizer != null)
        {
            mPacketizer.setRtxHistoryTimeMs(time);
        }
    }

    public void setPreviewOrientation(int orientation) 
    {
        mRequestedOrientation = orientation;
        mUpdated = false;

        MediaLog.i(TAG, "setPreviewOrientation ," + "orientation:" + orientation);
    }

    public void setDefaultSamplingState(boolean isOn)
    {
        MediaLog.i(TAG, "setDefaultSamplingState, " + isOn);
        mDefaultSamplingState = isOn;
    }

    public void setPreferences(SharedPreferences prefs)
    {
        mSettings = prefs;
    }
    
    /**
     * mOrientation takes the requested value only after the parent configure returns; if
     * super.configure throws, the previous orientation stays.
     */
    @Override
    public void configure() throws IllegalStateException, IOException 
    {
        MediaLog.i(TAG, "configure");
		super.configure();
		mOrientation = mRequestedOrientation;
    }
    
    /**
     * The running flag is raised before super.start, so anything that checks isRunning during
     * start, such as the mdat scan in encodeWithMediaRecorder, already sees true.
     */
    @Override
    public void start() throws IllegalStateException, IOException 
    {
        MediaLog.i(TAG, "start");
        setRunning(true);
        super.start();
    }

    @Override
    public void stop() 
    {
        // Cleared outside mLockOperate, so the mdat scan can end and later adjust calls return at
        // their isRunning check while this thread waits for the lock.
        setRunning(false);

        synchronized(mLockOperate) {
            MediaLog.i(TAG, "stop, in");

            // true marks a user-level stop: beyond detaching the preview callback, it also
            // disables resolution adjust, so isRecordingForUser turns false.
            stopSampling(true);

            if (mFakeSurface != null) {
                mFakeSurface.release();
                mFakeSurface = null;
            }

            // Ends the frame-processing thread and drops queued frames before super.stop runs.
            releaseHandlerProc();
            mAdaptiveNetwork.releaseHandlerProc();
            super.stop();
            // The watermark is only created when support is on, so cleanup follows the same flag.
            if (mWaterMarkSupport) {
                cleanWaterMark();
            }

            MediaLog.i(TAG, "stop end");
        }
	}

    /**
     * Only ICameraNative cameras are handled here; any other camera closes the sockets and returns
     * without streaming. MediaRecorder writes 3GPP into a socket, and the stream is handed to the
     * packetizer only after the scan below has found the mdat box.
     */
    @Override
    protected void encodeWithMediaRecorder() throws IOException, ConfNotSupportedException 
    {
        MediaLog.i(TAG, "encodeWithMediaRecorder");
        createSockets();
        // Without a display surface, the recorder is given the surface of a throwaway FakeSurface.
        if (mSurface == null) {
            MediaLog.e(TAG, "encodeWithMediaRecorder, mSurface is null!");
            mSurface = (new FakeSurface()).getSurface();
        }
        ICameraBase mCamera = getCamera();
        if (mCamera == null) {
            MediaLog.e(TAG, "encodeWithMediaRecorder, mCamera null");
            closeSockets();
            return;
        }
        if(mCamera instanceof ICameraNative)
        {
            // lockCamera only reconnects if an earlier unlock left the camera unlocked; preview is
            // stopped while locked, and unlockCamera then releases the camera so
            // MediaRecorder.setCamera can take it, as the Camera API requires.
            lockCamera();
            mCamera.stopPreview();

            unlockCamera();
            try {
                mMediaRecorder = new MediaRecorder();
                mMediaRecorder.setCamera((Camera) mCamera.getCamera());
                mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mMediaRecorder.setVideoEncoder(mVideoEncoder);
                // An invalid surface is only logged; the recorder still receives it.
                if(mSurface != null && mSurface.isValid() == false)
                {
                    MediaLog.e(TAG, "encodeWithMediaRecorder, ERR, mSurface is invalid!");
                }
                mMediaRecorder.setPreviewDisplay(mSurface);
                mMediaRecorder.setVideoSize(mCameraQuality.resX, mCameraQuality.resY);
                mMediaRecorder.setVideoEncodingBitRate(mCameraQuality.bitrate);

                // Output goes to mSender's file descriptor rather than to a file, and the bytes
                // are read back from mReceiver below.
                mMediaRecorder.setOutputFile(mSender.getFileDescriptor());

                mMediaRecorder.prepare();
                mMediaRecorder.start();

            } catch (IllegalStateException e) {
                // A recorder IllegalStateException surfaces to callers as
                // ConfNotSupportedException with the same message.
                throw new ConfNotSupportedException(e.getMessage());
            }

            // This will skip the MPEG4 header if this step fails we can't stream anything :(
            InputStream is = mReceiver.getInputStream();
            try {
                byte buffer[] = new byte[4];
                // Skip all atoms preceding mdat atom
                while (isRunning() && !Thread.interrupted()) 
                {
                    // Reads single bytes until an 'm', then checks whether the next three bytes
                    // spell "dat". For example, "moov" fails and scanning resumes after those
                    // bytes, while "mdat" breaks out with the stream placed just after the box
                    // type. The outer loop also ends once the stream stops running or the thread
                    // is interrupted.
                    while (is.read() != 'm')
                        ;
                    if (is.read(buffer, 0, 3) != 3)
                        throw new IOException("read 3 bytes to buffer failed");
                    if (buffer[0] == 'd' && buffer[1] == 'a' && buffer[2] == 't')
                        break;
                }
            } catch (IOException e) {
                // On a read failure, the sockets are closed and stop() tears the stream down
                // before the exception propagates to the caller.
                MediaLog.e(TAG, "Couldn't skip mp4 header");
                closeSockets();
                stop();
                throw e;
            }

            // The packetizer reads everything after the mdat box type.
            mPacketizer.setInputStream(is);
            mPacketizer.start();
            mStreaming = true;
        }
        else
        {
            MediaLog.e(TAG, "encodeWithMediaRecorder, mCamera is not instance of ICameraNative");
            closeSockets();
        }
	}
	
    @Override
    protected void encodeWithMediaCodec() throws IOException 
    {
        MediaLog.i(TAG, "encodeWithMediaCodec, mMode:" + mMode);
        // Uses dequeueInputBuffer to feed the encoder
        encodeWithMediaCodecMethod1();
    }

    /**
     * Builds the MediaCodec pipeline in a fixed order: fresh parameters; a rotation helper sized
     * as longer by shorter side (a 720x1280 camera gives 1280x720); convertor; watermark; encoder;
     * processing thread; optional sampling; then packetizing with the original SSRC (-1).
     * startPacketizing wraps mMediaCodec in its input stream, so the encoder has to be created
     * before it.
     */
    protected void encodeWithMediaCodecMethod1() throws IOException
    {
        MediaLog.i(TAG, "encodeWithMediaCodecMethod1, samplingState: " + mDefaultSamplingState);
        getParasFromCameraDB();
        mNv21PicRotateUtils = new Nv21PictureRotateUtils(Math.max(mCameraQuality.resX,
                        mCameraQuality.resY),
                Math.min(mCameraQuality.resX, mCameraQuality.resY));

        configureConvertor();
        initWaterMark();
        startEncoding();
        startHandlerProc();
        if(mDefaultSamplingState)
        {
            startSampling();
        }
        startPacketizing(-1L);
        mStreaming = true;
    }

    /**
     * Encodes one preview frame as a JPEG file off the processing thread and reports the result to
     * the listener registered through takeSnapshot.
     */
    private class SnapShotThread extends Thread {
        byte[] previewData = null;
        int format;
        int resX;
        int resY;

        public SnapShotThread(byte[] data, int dataFormat, int width, int height)
        {
            this.format = dataFormat;
            this.resX = width;
            this.resY = height;

            // The copy is made in the constructor on the processing thread, before doMark draws on
            // the frame and before the camera buffer is handed back. The snapshot therefore has no
            // watermark and does not change when the buffer is reused.
            previewData = new byte[data.length];

            System.arraycopy(data, 0, previewData, 0, data.length);
        }

        public void run()
        {
            // Clears the request flag set by takeSnapshot when the thread actually starts running;
            // the completion flag is a local variable.
            mBeginSnapshot = false;
            boolean mSnapshotCompleted = false;
            MediaLog.i(TAG, "SnapShotThread, data:" + previewData.length +
                    ", format:" + format +
                    ", size:" + resX + "x" + resY);
            YuvImage image = new YuvImage(previewData, format, resX,resY, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, resX, resY), 80, baos);
            //将YUV格式图片，以质量80压缩成Jpeg，并得到JPEG数据流
            String errMsg = "";
            // A path that cannot be opened leaves outStream null and errMsg holding the exception
            // message, so the thread ends with onError.
            FileOutputStream outStream = null;
            try {
                File file=new File(snapshotFileName);
                outStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                errMsg = e.getMessage();
            }
            if(outStream != null) {
                try {
                    // Only a successful write sets completion; if close then fails, errMsg changes
                    // but the listener still gets onCompleted.
                    outStream.write(baos.toByteArray());
                    mSnapshotCompleted = true;
                } catch (IOException e) {
                    mSnapshotCompleted = false;
                    errMsg = e.getMessage();
                } finally {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        errMsg = e.getMessage();
                    }
                }
            }

            // Each snapshot produces one listener call, either onCompleted with the file name or
            // onError with the last error message; a RemoteException from the listener is only
            // logged.
            if (snapshotLister != null) {
                if (mSnapshotCompleted) {
                    try {
                        snapshotLister.onCompleted(snapshotFileName);
                    } catch (RemoteException e) {
                        MediaLog.e(TAG, "SnapShotThread: snapshotLister.onCompleted RemoteException");
                    }
                } else {
                    try {
                        snapshotLister.onError(errMsg);
                    } catch (RemoteException e) {
                        MediaLog.e(TAG, "SnapShotThread: snapshotLister.onError RemoteException");
                    }
                }
            } else
                MediaLog.e(TAG, "SnapShotThread: snapshotLister is null!");
        }
    }

    /**
     * Maps camera-sized frames in the preview format to recorder-sized frames in the encoding
     * format. It is rebuilt on every pipeline build, so reloaded qualities and the color-reversed
     * flag take effect then.
     */
    protected void configureConvertor() {
        convertor = new NV21Convertor(mPreviewColorFormat, mEncodingColorFormat, mCameraQuality.resX, mCameraQuality.resY, mRecorderQuality.resX, mRecorderQuality.resY);
        convertor.setColorPanesReversed(mIsRecordColorReversed);
    }
    /**
     * Creates, configures and starts the encoder. Each step logs and returns on failure, so the
     * true result does not show whether the encoder runs; isMediacodecRunning shows that.
     */
    private boolean startEncoding()
    {
        MediaLog.i(TAG, "startEncoder");
        createMediacodec();
        configureMediaCodec();
        startMediacodec();
        return true;
    }
    private void configureMediaCodec()
    {
        MediaLog.i(TAG, "configureMediaCodec");
        // Stored values outside 1..3 fall back to 1; for example, 5 becomes 1. MediaFormat reads
        // KEY_I_FRAME_INTERVAL in seconds.
        int iFrameInter =MediaConfigureDataManger.getInstance().getInt("T1335",1);
        if(iFrameInter >3||iFrameInter <1)
            iFrameInter = 1;
        MediaLog.i(TAG, "configureMediaCodec, mRecorderQuality: " + mRecorderQuality.resX + "*" + mRecorderQuality.resY);
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mMimeType, mRecorderQuality.resX, mRecorderQuality.resY );
        // Read again after createMediacodec has pushed the codec's supported color formats to
        // TerminalManager, so the format used here is whatever TerminalManager reports at
        // configure time.
        mEncodingColorFormat = TerminalManager.getCommonTerminals().getEncodingFormat();
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mRecorderQuality.bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mRecorderQuality.framerate);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mEncodingColorFormat);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInter);
        // When the first PlatformInfo check is true, the format is left as is; otherwise, only the
        // second check adds the deblocking key and constant-bitrate mode.
        if (PlatformInfo.isTDTerminalsPublic()) {
            MediaLog.i(TAG, "configureMediaCodec, this is TDTerminalsPublic, do nothing");
        } else {
            if (PlatformInfo.isAltaniaTerminal()) {
                MediaLog.i(TAG, "configureMediaCodec, configure deblocking and bitrate-mode");
                mediaFormat.setInteger("deblocking", 1);
                mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
            }
        }

        MediaLog.i(TAG, "configureMediaCodec, " + "encoderColorFormat:" + mEncodingColorFormat + ",i-interval:" + iFrameInter
                + ",convertPreviewData:"+ mConvertPreviewData + ",rotate:"+ mRotate + ",quality:"+ mRecorderQuality);

        // Configuration errors are logged and swallowed. MediaCodec.start on an unconfigured codec
        // then throws inside startMediacodec, which leaves isMediacodecRunning false, so the frame
        // task skips frames.
        mMediaCodecLock.lock();
        try {
            if (mMediaCodec == null) {
                MediaLog.e(TAG, "configureMediaCodec, mMediaCodec is null");
                return;
            }
            mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IllegalArgumentException e) {
            MediaLog.e(TAG, "configureMediaCodec, mMediaCodec.configure err, IllegalArgumentException " + e);
        } catch (IllegalStateException e) {
            MediaLog.e(TAG, "configureMediaCodec, mMediaCodec.configure err, IllegalStateException " + e);
        } finally {
            mMediaCodecLock.unlock();
            MediaLog.i(TAG, "configureMediaCodec, out");
        }
    }
    private void createMediacodec()
    {
        // Returns before taking the lock, so no codec is created while mMimeType is null.
        if (mMimeType == null) {
            MediaLog.e(TAG, "createMediaCodec, ERR, the Type is null!");
            return;
        }
        MediaLog.i(TAG, "createMediaCodec");
        mMediaCodecLock.lock();
        try {
            // The first lookup uses the AVC type, recorder size, frame rate and encoding color
            // format; TextUtils.isEmpty treats both null and "" as a miss.
            String codecName = CodecManager.getCodecManager().getCodecName(
                    MediaFormat.MIMETYPE_VIDEO_AVC,
                    mRecorderQuality.resX,
                    mRecorderQuality.resY,
                    mRecorderQuality.framerate,
                    mEncodingColorFormat);

            if (TextUtils.isEmpty(codecName) == false) {
                mMediaCodec = MediaCodec.createByCodecName(codecName);
            } else {
                MediaLog.i(TAG, "createMediaCodec, CodecName is null, try again");

                // On a miss, H.264 parameters are generated for this size, bitrate choice, frame
                // rate and both color formats, and stored under the key that getParasKey builds. A
                // profile-level id is recorded for the size format if none exists yet, and then
                // CodecManager is asked again with the same arguments.
                String fmt = CommonMethods.convertSizeToFormat(mRecorderQuality.resX, mRecorderQuality.resY);
                Format f = new Format(fmt, mRecorderQuality.resX, mRecorderQuality.resY);
                int mcIFrameInterval = MediaConfigureDataManger.getInstance().getInt("T1335",1);
                String key = H264EncodeParasGenerator.getParasKey(mRecorderQuality.resX, mRecorderQuality.resY, mRecorderQuality.framerate, mEncodingColorFormat);

                H264EncodeParameters mPara = H264EncodeParasGenerator.generateH264ParasInMediaCodecApi(
                        mRecorderQuality.resX,
                        mRecorderQuality.resY,
                        H264EncodeParasGenerator.getInstance().chooseBitrate(f),
                        mRecorderQuality.framerate,
                        mPreviewColorFormat,
                        mEncodingColorFormat,
                        mcIFrameInterval);

                if (mPara == null) {
                    MediaLog.e(TAG, "createMediaCodec, paras is null, key:" + key + ",fail , just return");
                    return;
                } else {
                    MediaLog.i(TAG, "createMediaCodec, init to cache:" + key + ", " + mPara.getSafeString());
                    H264EncodeParasGenerator.getInstance().setH264Paras(key, mPara);
                }

                String profileLevelId = H264EncodeParasGenerator.getInstance().getProfileLevelId(fmt);

                if (profileLevelId == null) {
                    H264EncodeParasGenerator.getInstance().setProfileLevelId(fmt, mPara.getProfileLevel());
                }

                codecName = CodecManager.getCodecManager().getCodecName(
                    MediaFormat.MIMETYPE_VIDEO_AVC,
                    mRecorderQuality.resX,
                    mRecorderQuality.resY,
                    mRecorderQuality.framerate,
                    mEncodingColorFormat);

                if (TextUtils.isEmpty(codecName) == false) {
                    mMediaCodec = MediaCodec.createByCodecName(codecName);
                } else {
                    MediaLog.i(TAG, "createMediaCodec, CodecName is still null, just return ");
                    return;
                }
            }

            // Guards the rare case where createByCodecName returned without a codec.
            if (mMediaCodec == null) {
                MediaLog.e(TAG, "createMediaCodec, mMediaCodec is null!");
                return;
            }
        } catch (IOException e) {
            // IOException from createByCodecName is logged, not thrown, and mMediaCodec keeps its
            // previous value.
            MediaLog.e(TAG, "createMediaCodec, ERR, createByCodecName err IOException " + e);
        } finally {
            if (mMediaCodec != null) {
                MediaCodecInfo codecInfo = mMediaCodec.getCodecInfo();
                MediaCodecInfo.CodecCapabilities cabilities = codecInfo.getCapabilitiesForType("video/avc");
                int[] colorFormats = cabilities.colorFormats;
                if(colorFormats != null)
                {
                    TerminalManager.getCommonTerminals().setSupportedEncodingFormats(colorFormats);
                }
            }

            mMediaCodecLock.unlock();
            MediaLog.i(TAG, "createMediaCodec, out");
        }
    }
    private void startMediacodec()
    {
        MediaLog.i(TAG, "startMediacodec");
        // isMediacodecRunning is written only after a successful start, outside the lock; both the
        // null return and the catch return skip that write.
        mMediaCodecLock.lock();
        try {
            if (mMediaCodec == null) {
                MediaLog.e(TAG, "startMediacodec, mMediaCodec is null");
                return;
            }
            mMediaCodec.start();
        } catch (IllegalStateException e) {
            MediaLog.e(TAG, "startMediacodec, mMediaCodec.start IllegalStateException " + e);
            return;
        } finally {
            mMediaCodecLock.unlock();
            MediaLog.i(TAG, "startMediacodec, out");
        }

        isMediacodecRunning = true;
    }
    /**
     * type selects the SSRC: -1 takes the original one (initial start), -2 keeps the current one
     * (bitrate-only change), and -3 takes the value of updateCurSsrc (resolution rebuild). If the
     * packetizer is already running, the method returns at once and keeps its old input stream.
     */
    private void startPacketizing(long type)
    {
        MediaLog.i(TAG, "startPacketizing");
        if (mPacketizer.isRunning() == true) {
            MediaLog.i(TAG, "startPacketizing, already running");
            return;
        }
        // The packetizer pulls encoded output straight from this codec instance, so a newly
        // created codec needs a new input stream here.
        mPacketizer.setInputStream(new MediaCodecInputStream(mMediaCodec));

        long ssrc = -1L;
        if (-1L == type) {
            ssrc = getSenderSsrcInfo().getOriSsrc();
        } else if (-2L == type) {
            ssrc = getSenderSsrcInfo().getCurSsrc();
        } else if (-3L == type) {
            ssrc = getSenderSsrcInfo().updateCurSsrc();
        } else {
            MediaLog.i(TAG, "startPacketizing, should not be here");
        }

        // Any other type leaves ssrc at -1, and the packetizer's SSRC stays as it was.
        if (-1L != ssrc) {
            mPacketizer.setSSRC(ssrc);
        }

        // A negative payload type returns here with the input stream and SSRC already set but the
        // packetizer not started; mVideoPT stays -1 until setVideoPayload is called.
        if (mVideoPT < 0) {
            MediaLog.e(TAG, "startPacketizing, ERR, the VideoPT(" + mVideoPT + ") is unSupport!");
            return;
        }
        mPacketizer.setPayload(mVideoPT);

        // RTX payload is applied only for positive values, matching the -1 default of mVideoRtxPT.
        if (mVideoRtxPT > 0) {
            mPacketizer.setRtpRtxPayload(mVideoRtxPT);
        }

        mPacketizer.start();
    }
    private void stopPacketizer()
    {
        MediaLog.i(TAG, "stopPacketizer");
        // Calling stop on a stopped packetizer is avoided, so teardown paths can call this freely.
        if (mPacketizer.isRunning() == false) {
            MediaLog.i(TAG, "stopPacketizer, already stopped");
            return;
        }
        mPacketizer.stop();
    }
    /**
     * Returns -1 without a packetizer. Otherwise it keeps every bit of mSsrc except the low byte,
     * which moves one step from the packetizer's current low byte within a four-value window
     * anchored at mSsrc's low byte.
     */
    private long getNewSsrc() {
        if (mPacketizer == null) {
            return -1L;
        }
        long ssrcNew;
        long ssrcOld = mPacketizer.getSSRC();
        long mod = 4L;
        long MASK = 0xFFL;
        long nL = mSsrc & MASK;
        long oL = ssrcOld & MASK;

        // 例如：如果原始数值为0xff的话，那么变化数值只能是：fc, fd, fe, ff
        if (nL > 128L) {
            // Downward window: with mSsrc low byte 0xff and a current 0xff, the step is
            // (0xff-0xff+1)%4=1, giving 0xfe; then 0xfd and 0xfc follow, and 0xfc gives 4%4=0,
            // back to 0xff. `&` binds tighter than `|`, so the cleared high bits are combined with
            // the new low byte.
            ssrcNew = ~MASK & mSsrc | (nL - (nL - oL + 1L) % mod);
        } else {
            // Upward window: with low byte 0x10 and a current 0x10 the result is 0x11, then 0x12
            // and 0x13, and 0x13 wraps to 0x10. Java's % keeps the dividend's sign, so a current
            // value below the base gives a negative step.
            ssrcNew = ~MASK & mSsrc | (nL + (oL + 1L - nL) % mod);
        }

        // 如果计算的ssrc出现回環，则返回之前設置進來的ssrc数值
        if (Math.abs(ssrcNew - mSsrc) >= mod) {
            ssrcNew = mSsrc;
            MediaLog.i(TAG, "getNewSsrc, overflow, old: 0x" + Utils.toSafeText(Long.toHexString(ssrcOld))
                    + ", new: 0x" + Utils.toSafeText(Long.toHexString(ssrcNew))
                    + ", mSsrc: 0x" + Utils.toSafeText(Long.toHexString(mSsrc)));
        } else {
            MediaLog.i(TAG, "getNewSsrc, old: 0x" + Utils.toSafeText(Long.toHexString(ssrcOld))
                    + ", new: 0x" + Utils.toSafeText(Long.toHexString(ssrcNew))
                    + ", mSsrc: 0x" + Utils.toSafeText(Long.toHexString(mSsrc)));
        }
        return ssrcNew;
    }
    /**
     * Full rebuild for a new resolution and bitrate. expectRes is only logged; the resolution
     * actually used is whatever getParasFromCameraDB reloads from TerminalManager.
     */
    public void adjustVideoResolutionAndBitrate(int newBitrateInKps, String expectRes)
    {
        MediaLog.i(TAG, "adjustVideoResolutionAndBitrate, in, expectRes:" + expectRes +
                ", newBitrateInKps:" + newBitrateInKps);
        if(isRunning() == false){
            MediaLog.i(TAG, "adjustVideoResolutionAndBitrate, not running");
            return;
        }
        synchronized (mLockOperate)
        {
            // Only mMode 2 accepts an adjustment; any other mode returns with nothing changed.
            if(2 != mMode){
                MediaLog.e(TAG, "adjustVideoResolutionAndBitrate, NOT support adjust while not mediaCodec mode");
                return;
            }
            // Kbps become bps, e.g. 512 becomes 512000. The value is also pushed to
            // TerminalManager, because the quality objects are replaced by getParasFromCameraDB a
            // few lines below.
            mCameraQuality.bitrate = newBitrateInKps * 1000;
            mRecorderQuality.bitrate = newBitrateInKps * 1000;
            TerminalManager.getCommonTerminals().setVideoEncodingBitRate(mRecorderQuality.bitrate);
            // Teardown order: camera frames first (false keeps resolution adjust enabled), then
            // the packetizer reading the codec, then the codec and the watermark. The rebuild
            // mirrors encodeWithMediaCodecMethod1 but always restarts sampling, resets SPS/PPS and
            // moves to a new SSRC.
            stopSampling(false);
            stopPacketizer();
            stopEncoding();
            cleanWaterMark();
            getParasFromCameraDB();
            mNv21PicRotateUtils = new Nv21PictureRotateUtils(Math.max(mCameraQuality.resX,
                            mCameraQuality.resY),
                    Math.min(mCameraQuality.resX, mCameraQuality.resY));
            configureConvertor();
            initWaterMark();
            startEncoding();

            startSampling();

            resetSpsPpsInfo();

            startPacketizing(-3L);
        }

        MediaLog.i(TAG, "adjustVideoResolutionAndBitrate, out");
    }
    /**
     * Called by adjustVideoResolutionAndBitrate between restarting sampling and packetizing; here
     * it only logs.
     */
    public void resetSpsPpsInfo(){
        MediaLog.i(TAG, "resetSpsPpsInfo, should not be here");
    }
    /**
     * Bitrate-only change: sampling, convertor, rotation helper and watermark stay as they are,
     * and only the packetizer and encoder are rebuilt, keeping the current SSRC. Because the
     * quality objects are not reloaded, configureMediaCodec reads the bitrate just written into
     * mRecorderQuality.
     */
    public void adjustVideoEncodingBitRate(int oldBitrateInKps, int newBitrateInKps){
        if(isRunning() == false){
            MediaLog.i(TAG, "adjustVideoEncodingBitRate, not running");
            return;
        }
        synchronized (mLockOperate)
        {
            if(2 != mMode){
                MediaLog.e(TAG, "adjustVideoEncodingBitRate, NOT support adjust while not mediaCodec mode");
                return;
            }
            MediaLog.i(TAG, "adjustVideoEncodingBitRate, in, before:" + mRecorderQuality.bitrate + ", new:" + newBitrateInKps * 1000);
            mCameraQuality.bitrate = newBitrateInKps * 1000;
            mRecorderQuality.bitrate = newBitrateInKps * 1000;
            TerminalManager.getCommonTerminals().setVideoEncodingBitRate(mRecorderQuality.bitrate);

            stopPacketizer();
            stopEncoding();
            createMediacodec();
            configureMediaCodec();
            startMediacodec();

            startPacketizing(-2L);
            MediaLog.i(TAG, "adjustVideoEncodingBitRate, end");
        }
    }

    /**
     * Moves the preview to mSurface, or to a new FakeSurface's surface when it is null, and
     * restarts it with the buffered callback. The fake background surface is released only after
     * the preview has restarted on the new target, and clearing it makes later startSampling calls
     * use mSurface.
     */
    public boolean recordInFront() 
    {
        MediaLog.i(TAG, "recordInFront");
        ICameraBase mCamera = getCamera();
        if (mCamera == null) {
            MediaLog.i(TAG, "recordInFront, camera null");
            return false;
        }

        mCamera.stopPreview();

        try {
            if (mSurface == null) {
                MediaLog.i(TAG, "recordInFront, mSurface is null!");
                mSurface = (new FakeSurface()).getSurface();
            }
            // A setPreviewDisplay failure is only logged; the callback is still set and the
            // preview still restarts.
            mCamera.setPreviewDisplay(new FakeSurfaceHolder(mSurface));
        } catch (IOException e) {
            MediaLog.e(TAG, "recordInFront, setPreviewDisplay IOException");
        }

        setPreviewCallbackWithBuffer(mCamera);

        mCamera.startPreview();
        if (mFakeSurface != null) {
            mFakeSurface.release();
            mFakeSurface = null;
        }

        return true;
    }

    /**
     * Switches the preview to a fresh FakeSurface kept in mFakeSurface, releasing any earlier one
     * first, so later startSampling calls keep previewing on the fake surface.
     */
    public boolean recordOnBackground() 
    {
        MediaLog.i(TAG, "recordOnBackground");
        ICameraBase mCamera = getCamera();
        if (mCamera == null) {
            MediaLog.i(TAG, "recordOnBackground, camera null");
            return false;
        }
        mCamera.stopPreview();
        if (mFakeSurface != null)
        {
            mFakeSurface.release();
            mFakeSurface = null;
        }

        mFakeSurface = new FakeSurface();
        try 
        {
            mCamera.setPreviewDisplay(mFakeSurface.getHolder());
        } 
        catch (IOException e) 
        {
            MediaLog.e(TAG, "recordOnBackground, setPreviewDisplay IOException");
        }

        setPreviewCallbackWithBuffer(mCamera);

        mCamera.startPreview();
        return true;
    }

    /**
     * Returns true even when sampling was already off. It flushes callback statistics, detaches
     * the buffered preview callback and stops the adaptive handler, but it does not stop the
     * camera preview itself. Only a user-level call disables resolution adjust.
     */
    public boolean stopSampling(boolean isCalledByUser) 
    {
        MediaLog.i(TAG, "stopSampling, isSampling:" + mIsSampling);
        if (mIsSampling == false)
        {
            return true;
        }
        forceLogStatistics();

        ICameraBase mCamera = getCamera();
        if (mCamera == null) 
        {
            MediaLog.i(TAG, "stopSamping, camera null");
        } 
        else 
        {
            mCamera.setPreviewCallbackWithBuffer(null);
        }

        mAdaptiveNetwork.releaseHandlerProc();
        if(isCalledByUser){
            mAdaptiveNetwork.setEnableResolutionAdjust(false);
        }

        mIsSampling = false;

        return true;
    }

    /**
     * Starts a new preview.
     */
    public boolean startSampling() 
    {
        // Returns true at once if already sampling, and false without a camera. The preview is
        // stopped before the display and callback change. Five fresh buffers are queued before the
        // callback is set and the preview starts, since buffered preview callbacks only fill
        // buffers the camera holds.
        MediaLog.i(TAG, "startSampling, isSampling:" + mIsSampling);
        if (mIsSampling == true)
        {
            return true;
        }

        ICameraBase mCamera = getCamera();

        if (mCamera == null) 
        {
            MediaLog.i(TAG, "startSampling, camera null");
            return false;
        }

        mCamera.stopPreview();
        MediaLog.i(TAG, "startSampling, mConvertPreviewData:" + mConvertPreviewData + ",mCameraQuality:" + mCameraQuality);

        try 
        {
            if (mFakeSurface != null) 
            {
                MediaLog.i(TAG, "startSampling, onBack");
                mCamera.setPreviewDisplay(mFakeSurface.getHolder());
            } 
            else 
            {
                if (mSurface == null)
                {
                    MediaLog.i(TAG, "startSampling, mSurface is null, just return!");
                    // Execution continues with the surface of a new FakeSurface, which is then
                    // stored in mSurface.
                    mSurface = (new FakeSurface()).getSurface();
                }
                MediaLog.i(TAG, "startSampling, inFront");
            	mCamera.setPreviewDisplay(new FakeSurfaceHolder(mSurface));                
            }
        } 
        catch (IOException e) 
        {
            MediaLog.e(TAG, "startSampling, setPreviewDisplay IOException");
        }

        addCallBackBuffer(mCamera);

        setPreviewCallbackWithBuffer(mCamera);

        mCamera.startPreview();

        // Sampling turns resolution adjust on and starts the adaptive handler; stopSampling stops
        // the handler and, for user-level stops, clears the flag.
        mAdaptiveNetwork.setEnableResolutionAdjust(true);
        mAdaptiveNetwork.startAdaptiveHandlerProc();
        mIsSampling = true;

        TerminalManager.getCommonTerminals().printAllParas();

        return true;
    }

    protected ICameraBase getCamera() 
    {
        // The wrapper is fetched again on every call rather than cached; anything that is not an
        // ICameraBase yields null, and each caller here checks for null.
        Object obj = CameraFactory.getCameraManager().getCameraWrapper();
        if (obj instanceof ICameraBase) 
            return (ICameraBase) obj;
        else 
        {
            MediaLog.e(TAG, "getCamera, camera null");
            return null;
        }
    }

    private void setPreviewCallbackWithBuffer(ICameraBase mCamera) {
        MediaLog.i(TAG, "setPreviewCallbackWithBuffer");
        if (mCamera == null) {
            MediaLog.e(TAG, "setPreviewCallbackWithBuffer, camera null");
            return;
        }

        // The casts pick the overload at compile time; without them, this call would resolve back
        // to this same ICameraBase method. A camera of neither type gets no callback.
        if (mCamera instanceof ICameraNative) {
            setPreviewCallbackWithBuffer((ICameraNative)mCamera);
        } else if (mCamera instanceof ICameraExt) {
            setPreviewCallbackWithBuffer((ICameraExt)mCamera);
        } else {
            MediaLog.e(TAG, "setPreviewCallbackWithBuffer, unknown camera");
        }
    }

    private void setPreviewCallbackWithBuffer(ICameraNative mCamera) {
        MediaLog.i(TAG, "setPreviewCallbackWithBuffer, native");
        if (mCamera == null) {
            MediaLog.e(TAG, "setPreviewCallbackWithBuffer, native camera null");
            return;
        }

        mCamera.setPreviewCallbackWithBuffer(getNativeCameraCallback());
    }


    private void setPreviewCallbackWithBuffer(ICameraExt mCamera) {
        MediaLog.i(TAG, "setPreviewCallbackWithBuffer, ext");
        if (mCamera == null) {
            MediaLog.e(TAG, "setPreviewCallbackWithBuffer, ext camera null");
            return;
        }

        mCamera.setPreviewCallbackWithBuffer(getExtCameraCallback());
        MediaLog.i(TAG, "setPreviewCallbackWithBuffer finish");
    }

    private int mHandleFrameCount = 0;
    private long mHandleFrameTimeMs = 0;
    private static final int CHECK_PERIOD = 10;
    private static final String SP_KPI_TAG = "SP_KPI";

    /**
     * Adds each pass's cost and logs the average every CHECK_PERIOD*5 = 50 passes, then resets
     * both counters. For example, 50 passes totalling 1250 ms log 25 ms; integer division also
     * turns 1274 ms into 25.
     */
    private void logStatisticHandleFrame(long delta, int listNum) {
        mHandleFrameCount++;
        mHandleFrameTimeMs += delta;
        if (mHandleFrameCount >= CHECK_PERIOD*5) {
            MediaLog.dd(TAG, "logStatisticHandleFrame, previewDataListNum:" + listNum + ", preview frame handle cost average time: " + mHandleFrameTimeMs +
                    "(ms)/" + mHandleFrameCount + " = " + (mHandleFrameTimeMs / mHandleFrameCount) + "(ms)");
            mHandleFrameCount = 0;
            mHandleFrameTimeMs = 0;
        }
    }

    private void addCallBackBuffer(ICameraBase mCamera) {
        MediaLog.i(TAG, "addCallBackBuffer");
        if(mCamera == null){
            MediaLog.e(TAG, "addCallBackBuffer, mCamera null");
            return;
        }

        int bufferSize;
        // Format 1 uses 2 bytes per pixel and no extra bytes, so 1280x720 gives 1843200. Other
        // formats use 3/2 bytes per pixel plus the leading extra bytes, so 1280x720 with 16 extra
        // bytes gives 1382400+16 = 1382416.
        if (1 == mPreviewColorFormat) {
            bufferSize = mCameraQuality.resX*mCameraQuality.resY*2;
        } else {
            MediaLog.i(TAG, "addCallBackBuffer, extra bytes: " + mExtraBytesNumBeforePreviewData);
            bufferSize = mCameraQuality.resX*mCameraQuality.resY*3/2 + mExtraBytesNumBeforePreviewData;
        }
        // Each call adds five buffers; the processing task's finally block returns each frame's
        // array to the camera for reuse.
        for(int i = 0; i < 5; i++){
            mCamera.addCallbackBuffer(new byte[bufferSize]);
        }
    }

    protected void lockCamera() {
        ICameraBase mCamera = getCamera();
        if (mCamera == null) {
            MediaLog.e(TAG, "lockCamera, mCamera null");
            return;
        }
        // Any camera that is not native is cast to ICameraExt.
        if (mCamera instanceof ICameraNative) {
            lockCamera((ICameraNative) mCamera);
        } else {
            lockCamera((ICameraExt) mCamera);
        }
    }

    protected void lockCamera(ICameraNative mCamera) {
        MediaLog.i(TAG, "lockCamera, isLocked:" + mCameraLocked);
        if(mCameraLocked){
            return;
        }

        if(mCamera == null){
            MediaLog.e(TAG, "lockCamera, mCamera null");
            return;
        }

        // A native camera regains ownership through reconnect; the flag becomes true even if
        // reconnect throws.
        try {
            mCamera.reconnect();
        } catch (IOException e) {
            MediaLog.e(TAG, "lockCamera: camera.reconnect IOException");
        }

        mCameraLocked = true;
    }

    protected void lockCamera(ICameraExt mCamera) {
        MediaLog.i(TAG, "lockCamera, ext, isLocked:" + mCameraLocked);
        if(mCameraLocked){
            return;
        }

        if(mCamera == null){
            MediaLog.e(TAG, "lockCamera, ext, mCamera null");
            return;
        }
        mCamera.lock();
        mCameraLocked = true;
    }

    protected void unlockCamera() {
        MediaLog.i(TAG, "unlockCamera, isLocked:" + mCameraLocked);
        // Skips when the camera is already unlocked; the flag only flips once a camera has been
        // found and unlocked.
        if(!mCameraLocked){
            return;
        }

        ICameraBase mCamera = getCamera();
        if(mCamera == null){
            MediaLog.e(TAG, "unlockCamera, mCamera null");
            return;
        }

        mCamera.unlock();
        mCameraLocked = false;
    }

    /**多媒体快照，（视频流）添加水印功能*/
    // used for record water mark
    private boolean mWaterMarkSupport = false;
    /**
     * Set by takeSnapshot and checked on every processed frame; while it stays true, each frame
     * starts a SnapShotThread, and the thread clears it when it runs.
     */
    private boolean mBeginSnapshot = false;
    private WaterMark wm = null;
    private String snapshotFileName;
    private SnapshotListener snapshotLister;

    /**
     * Both start at -1: startPacketizing refuses to start while mVideoPT is negative and skips RTX
     * unless mVideoRtxPT is positive.
     */
    private int mVideoPT = -1;
    private int mVideoRtxPT = -1;

    public void setWaterMarkSupport(boolean supportWaterMark) {
        MediaLog.i(TAG," setWaterMarkSupport : " + supportWaterMark);
        mWaterMarkSupport = supportWaterMark;
    }

    /**
     * Only records the request; the JPEG is written from the next frame the processing task
     * handles, so nothing happens while no frames reach the MediaCodec path.
     */
    public void takeSnapshot(String filename, SnapshotListener lister) {
		snapshotFileName = filename;
        snapshotLister = lister;
        mBeginSnapshot =true;
    }

    /**
     * Any leftover instance is cleared before a new one is made. It is sized to the recorder
     * resolution with the preview color format, and doMark is applied to the preview-format frame
     * before conversion.
     */
    private void initWaterMark() {
        if (mWaterMarkSupport) {
            MediaLog.i(TAG, "initWaterMark");
            if (wm != null) {
                MediaLog.i(TAG, "initWaterMark: WARNING, wm is not null as expected");
                wm.clear();
                wm = null;
            }
            wm = new WaterMark(mRecorderQuality.resX, mRecorderQuality.resY, mPreviewColorFormat);
        }
    }

    private void cleanWaterMark() {
        MediaLog.i(TAG, "cleanWaterMark");
        if (wm != null) {
            wm.clear();
            wm = null;
        }
    }

    public void setVideoPayload(int videoPT) {
        mVideoPT = videoPT;
    }

    public void setRtxVideoPayload(int videoRtxPT) {
        mVideoRtxPT = videoRtxPT;
    }

    //有的手机在视频流前面会夹杂着一些其它数据，这里通过设置这个数目，
    //让指向视频数据的指针向前移动一定的字节数，偏移到真正的表示视频的
    //数据上，用来做一帧混合二进制数据的转码，H264编码
    private int mExtraBytesNumBeforePreviewData = 0;
    /**
     * Negative counts are logged and the previous value is kept. The count is read when camera
     * buffers are sized and again on each processed frame, so changing it between those points
     * changes the stripped length.
     */
    public void setExtraBytesNumBeforePreviewData(int bytesNum) {
        if (bytesNum < 0) {
            MediaLog.e(TAG, "setExtraBytesNumBeforePreviewData, ERR, unSupported bytesNum:" + bytesNum);
            return;
        }
        mExtraBytesNumBeforePreviewData = bytesNum;
    }

    /************ STATE **************/
    public boolean isRunning()
    {
        // Read under mParaLock, so stop's write is seen by threads checking the flag.
        synchronized (mParaLock) {
            return mIsRunning;
        }
    }

    private void setRunning(boolean on)
    {
        synchronized (mParaLock) {
            mIsRunning = on;
        }
    }

    /************ AUTOMATIC RESOLUTION ADJUST **************/
    private AdaptiveNetwork mAdaptiveNetwork = null;
    /**
     * These delegate unchanged to the AdaptiveNetwork built in the constructor.
     */
    public void setCurFractionLost(int fractionLost) {
        mAdaptiveNetwork.setCurFractionLost(fractionLost);
    }

    public void setCurVideoOtaParas(VideoRecordingParasOTA curVideoPara) {
        mAdaptiveNetwork.setAlgorithmParas(curVideoPara);
    }

    public void setCurrentResolution(String curRes) {
        mAdaptiveNetwork.setCurrentResolution(curRes);
    }

    public void setMinSupportedResolution(String minRes) {
        mAdaptiveNetwork.setMinSupportedResolution(minRes);
    }

    public void setAdaptiveNetworkListener(IAdaptiveNetworkListener listener) {
        mAdaptiveNetwork.setAdaptiveNetworkListener(listener);
    }

    public void requestAdjust(boolean isOnlyBitrateAdj) {
        mAdaptiveNetwork.requestAdjust(isOnlyBitrateAdj);
    }

    public boolean isRecordingForUser() {
        // Reports the resolution-adjust flag, which startSampling sets and a user-level
        // stopSampling clears.
        return mAdaptiveNetwork.isEnableResolutionAdjust();
    }

    /************ PROCESS MEDIACODEC INPUT DATA **************/
    private final Object mPreviewDataLock = new Object();
    /**
     * FIFO of frames waiting for the encoder: addPreviewInfo appends at the tail, the processing
     * task takes from the head, and releaseHandlerProc empties it.
     */
    private List<PreviewInfo> mPreviewDataList = new ArrayList<PreviewInfo>();
    /**
     * Handler of the processing thread, where null means no thread; mHandlerLock guards it, so the
     * task only reposts to a handler that has not been released.
     */
    private Handler mHandler = null;
    private final Object mHandlerLock = new Object();

    private void startHandlerProc() {
        // Any earlier processing thread is shut down first, so only one task loop drains the
        // queue.
        releaseHandlerProc();

        // Starts with zero permits, so startHandlerProc blocks until the new thread has created
        // mHandler, and callers find it set when the method returns.
        final Semaphore lock = new Semaphore(0);
        HandlerThread th = new HandlerThread("thread-previewProc") {
            @Override
            protected void onLooperPrepared() {
                synchronized (mHandlerLock) {
                    MediaLog.i(TAG, "startHandlerProc, thread-previewProc prepared");
                    // new Handler() binds to the looper of the thread running onLooperPrepared,
                    // which is the new processing thread.
                    mHandler = new Handler();
                    lock.release();
                    // The first pass is posted from inside the thread; after that, the task
                    // reposts itself.
                    mHandler.post(mPreviewDataProcTask);
                }
            }
        };
        th.start();
        lock.acquireUninterruptibly();
    }

    /**
     * Removes pending passes and quits the looper under mHandlerLock, so a pass already running
     * finds mHandler null and does not repost; queued frames are then discarded.
     */
    private void releaseHandlerProc() {
        synchronized (mHandlerLock) {
            if (mHandler != null) {
                MediaLog.i(TAG, "releaseHandlerProc");
                mHandler.removeCallbacks(mPreviewDataProcTask);
                mHandler.getLooper().quit();
                mHandler = null;
            }
        }

        synchronized (mPreviewDataLock) {
            mPreviewDataList.clear();
        }
    }

    public int addPreviewInfo(PreviewInfo info) {
        synchronized (mPreviewDataLock) {
            mPreviewDataList.add(info);
            // Returns the length after adding; for example, 3 when two frames were already
            // waiting.
            return mPreviewDataList.size();
        }
    }

    private PreviewInfo getPreviewInfo() {
        synchronized (mPreviewDataLock) {
            PreviewInfo info = null;
            // Returns null on an empty queue, which makes the task poll again after 10 ms.
            if (!mPreviewDataList.isEmpty()) {
                info = mPreviewDataList.get(0);
                mPreviewDataList.remove(0);
            }
            return info;
        }
    }

    public int getPreviewInfoSize() {
        int size = 0;
        synchronized (mPreviewDataLock) {
            size = mPreviewDataList.size();
        }
        return size;
    }

    /**
     * One pass handles at most one frame and then reschedules itself: right after a frame, or
     * after 10 ms when the queue was empty. t0 to t7 stamp each stage for the slow-pass warning.
     */
    private Runnable mPreviewDataProcTask = new Runnable() {
        @Override
        public void run() {
            long ts = SystemClock.elapsedRealtime();
            long t0 = ts;
            long t1 = ts;
            long t2 = ts;
            long t3 = ts;
            long t4 = ts;
            long t5 = ts;
            long t6 = ts;
            long t7 = ts;
            PreviewInfo info = getPreviewInfo();
            // Measured after the removal, so it counts the frames still waiting.
            int listNum = getPreviewInfoSize();
            if (info == null) {
                synchronized (mHandlerLock) {
                    if (mHandler != null) {
                        mHandler.postDelayed(mPreviewDataProcTask, 10);
                    } else {
                        MediaLog.i(TAG, "mPreviewDataProcTask, 22, mHandler is null");
                    }
                }
                return;
            }

            // Taken before the try, so the finally block can log it however the pass ends.
            long ntpTimeUs = info.getNtpTime();
            try {
                int extraBytes = mExtraBytesNumBeforePreviewData;
                // Locking inside the try means every exit, including the early returns for a
                // stopped codec or a missing input buffer, goes through the finally that unlocks,
                // returns the buffer to the camera and reposts.
                mMediaCodecLock.lock();
                if (isMediacodecRunning == false) {
                    MediaLog.i(TAG, "mPreviewDataProcTask, mediaCodec NOT running");
                    return;
                }
                if (mMediaCodec == null) {
                    MediaLog.e(TAG, "mPreviewDataProcTask, mMediaCodec is null");
                    return;
                }
                t0 = SystemClock.elapsedRealtime();
                // Waits up to 40000 microseconds (40 ms) for an encoder input buffer; a negative
                // index drops this frame, although its buffer still goes back to the camera.
                int bufferIndex = mMediaCodec.dequeueInputBuffer(40000);
                if (bufferIndex < 0) {
                    MediaLog.e(TAG, "mPreviewDataProcTask, No bufferIndex available");
                    return;
                }
                t1 = SystemClock.elapsedRealtime();
                //如果前面夹杂着其它的一些数据，这里加上一个偏移
                byte[] input;
                // For example, a 1382416-byte buffer with 16 extra bytes yields a 1382400-byte
                // copy starting at byte 16.
                if (extraBytes > 0) {
                    input = new byte[info.getData().length - extraBytes];
                    System.arraycopy(info.getData(), extraBytes, input, 0, info.getData().length - mExtraBytesNumBeforePreviewData);
                } else
                    input = info.getData();
                // Reading the rotate type each frame lets TerminalManager changes take effect
                // without a rebuild.
                mSoftwareRotateType = TerminalManager.getCommonTerminals().getSoftwareRotateType();

                //旋转数据,翻转数据都在这里进行处理
                if (mSoftwareRotateType != 0)
                    input = mNv21PicRotateUtils.rotate(input, mSoftwareRotateType);
                // The snapshot format follows mPreviewColorFormat: 0 maps to NV21, anything else
                // to YUY2. The thread copies the frame before doMark runs.
                if (mBeginSnapshot) {
                    int srcFormat;
                    if (mPreviewColorFormat == 0)
                        srcFormat = ImageFormat.NV21;
                    else
                        srcFormat = ImageFormat.YUY2;
                    new SnapShotThread(input, srcFormat,mRecorderQuality.resX, mRecorderQuality.resY).start();
                }
                //mark water
                if (mWaterMarkSupport)
                    wm.doMark(input);
                t2 = SystemClock.elapsedRealtime();
                // clear resets the position to 0, so put starts at the beginning of the buffer,
                // and the position afterwards equals the number of bytes written.
                ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
                inputBuffers[bufferIndex].clear();
                t3 = SystemClock.elapsedRealtime();

                if (mConvertPreviewData) {
                    byte[] data = convertor.convertColorFormat(input);
                    t4 = SystemClock.elapsedRealtime();
                    // At most the buffer capacity is copied, so a larger converted frame is cut
                    // off rather than overflowing; the queued size is the position after the put.
                    final int min = Math.min(inputBuffers[bufferIndex].capacity(), data.length);
                    try {
                        inputBuffers[bufferIndex].put(data, 0, min);
                    } catch (ReadOnlyBufferException ex) {
                        MediaLog.e(TAG, " ByteBuffer.put ReadOnlyBufferException : " + ex);
                    } catch (BufferOverflowException ex) {
                        MediaLog.e(TAG, " ByteBuffer.put BufferOverflowException : " + ex);
                    } catch (IndexOutOfBoundsException ex) {
                        MediaLog.e(TAG, " ByteBuffer.put IndexOutOfBoundsException : " + ex);
                    }
                    t5 = SystemClock.elapsedRealtime();

                    // The frame's NTP time is passed as the presentation timestamp, so encoded
                    // output carries capture time rather than queue time.
                    mMediaCodec.queueInputBuffer(
                            bufferIndex,
                            0,
                            inputBuffers[bufferIndex].position(),
                            info.getNtpTime(),
                            0);
                } else {
                    t4 = t3;
                    // With format 1 copied raw and a width that is not a multiple of 32, each
                    // 2*resX-byte row is placed at a stride rounded up to 32 pixels. For example,
                    // resX 360 gives 384, so row i starts at i*768 and 720 bytes are copied, and
                    // the queued size is 768*resY, or 491520 for 640 rows.
                    if (1 == mPreviewColorFormat && mRecorderQuality.resX % 32 != 0) {
                        int length = (mRecorderQuality.resX + 31) & ~31;

                        for (int i = 0; i < mRecorderQuality.resY; i++) {
                            try {
                                inputBuffers[bufferIndex].position(i * 2 * length);
                                inputBuffers[bufferIndex].put(input, i * 2 * mRecorderQuality.resX, 2 * mRecorderQuality.resX);

                            } catch (ReadOnlyBufferException ex) {
                                MediaLog.e(TAG, " ByteBuffer.put ReadOnlyBufferException : " + ex);
                            } catch (BufferOverflowException ex) {
                                MediaLog.e(TAG, " ByteBuffer.put BufferOverflowException : " + ex);
                            } catch (IndexOutOfBoundsException ex) {
                                MediaLog.e(TAG, " ByteBuffer.put IndexOutOfBoundsException : " + ex);
                            }
                        }
                        length = length * 2 * mRecorderQuality.resY;
                        inputBuffers[bufferIndex].position(0);

                        t5 = SystemClock.elapsedRealtime();

                        mMediaCodec.queueInputBuffer(
                                bufferIndex,
                                0,
                                length,
                                info.getNtpTime(),
                                0);
                    } else {
                        // Plain copy, cut at the buffer capacity like the converted path.
                        try {
                            final int min = Math.min(inputBuffers[bufferIndex].capacity(), input.length);
                            inputBuffers[bufferIndex].put(input, 0, min);
                        } catch (ReadOnlyBufferException ex) {
                            MediaLog.e(TAG, " ByteBuffer.put ReadOnlyBufferException : " + ex);
                        } catch (BufferOverflowException ex) {
                            MediaLog.e(TAG, " ByteBuffer.put BufferOverflowException : " + ex);
                        } catch (IndexOutOfBoundsException ex) {
                            MediaLog.e(TAG, " ByteBuffer.put IndexOutOfBoundsException : " + ex);
                        }

                        t5 = SystemClock.elapsedRealtime();

                        mMediaCodec.queueInputBuffer(
                                bufferIndex,
                                0,
                                inputBuffers[bufferIndex].position(),
                                info.getNtpTime(),
                                0);
                    }
                }
                MediaLog.ddExtra(SP_KPI_TAG, "[Media][VIDEO_ENCODER_IN], ntpTimeUs:" + info.getNtpTime());
                t6 = SystemClock.elapsedRealtime();
            } catch (IllegalStateException e) {
                MediaLog.e(TAG, "mPreviewDataProcTask, IllegalStateException 1");
            } finally {
                mMediaCodecLock.unlock();
                ICameraBase mCamera = getCamera();
                if (mCamera == null) {
                    MediaLog.i(TAG, "mPreviewDataProcTask, ERR, camera null");
                } else {
                    info.setProcDone(true);
                    mCamera.addCallbackBuffer(info.getData());
                }

                MediaLog.ddExtra(SP_KPI_TAG, "[Media][VIDEO_ADD_BUFFER_TO_CAMERA]: ntpTimeUs:" + ntpTimeUs +
                        ", listNum:" + listNum);

                // Reposts immediately, so a backlog drains back to back; the empty-queue branch
                // waits 10 ms instead.
                synchronized (mHandlerLock) {
                    if (mHandler != null) {
                        mHandler.post(mPreviewDataProcTask);
                    } else {
                        MediaLog.i(TAG, "mPreviewDataProcTask, 22, mHandler is null");
                    }
                }
            }
            t7 = SystemClock.elapsedRealtime();

            // A pass over 60 ms logs a per-stage breakdown; for example, ts=1000, t0=1002 and
            // t1=1045 show 43 ms spent waiting for an input buffer. After an
            // IllegalStateException, stages not reached keep ts and read as 0 or negative, while
            // early returns inside the try skip this block entirely.
            long delta = Math.abs(t7 - ts);
            if (delta > 60) {
                MediaLog.e(TAG, "mPreviewDataProcTask: [WARNING] cost time(Ms) too much, " +
                        "listNum:" + listNum +
                        ", all:" + delta +
                        ", getLock:" + (t0 - ts) +
                        ", getBufferIdx:" + (t1 - t0) +
                        ", rotate&watermark: " + (t2 - t1) +
                        ", getBuffer:" + (t3 - t2) +
                        ", convert:" + (t4 - t3) +
                        ", put: " + (t5 - t4) +
                        ", queueInputBuffer:" + (t6 - t5));
            }

            // Every pass that reaches this point feeds the 50-pass average, slow ones included.
            logStatisticHandleFrame(delta, listNum);
        }
    };

    /************ SwenGlass **************/
    private SuiwenDataCallback getSuiwenDataCallback()
    {
        // Created once under mParaLock and given this stream only through a WeakReference, so the
        // callback does not by itself keep the stream reachable; the two getters below follow the
        // same pattern.
        synchronized (mParaLock)
        {
            if(mSuiwenDataCallback == null)
            {
                mSuiwenDataCallback = new SuiwenGlassDataCallback(new WeakReference<>(this));
            }
            return mSuiwenDataCallback;
        }
    }

    private IPreviewCallbackNative getNativeCameraCallback() 
    {
        synchronized (mParaLock)
        {
            if(mNativeCameraPreviewCallback == null)
            {
                mNativeCameraPreviewCallback = new NativeCameraPreviewCallback(new WeakReference<>(this));
            }
            return mNativeCameraPreviewCallback;
        }
    }

    private Object getExtCameraCallback() 
    {
        synchronized (mParaLock)
        {
            if (mExtCameraPreviewCallback == null)
            {
                mExtCameraPreviewCallback = new ExtCameraPreviewCallback(new WeakReference<>(this));
            }
            return mExtCameraPreviewCallback;
        }
    }

    /**
     * Copies the three references under mParaLock and calls forceLogStatistic outside it, so
     * callback work runs without holding the lock. Callbacks not yet created, or not extending
     * DataCallbackBase, are skipped.
     */
    private void forceLogStatistics() 
    {
        Object cbNative = null;
        Object cbExt = null;
        Object cbSuiwen = null;
        synchronized (mParaLock)
        {
            cbNative = mNativeCameraPreviewCallback;
            cbExt = mExtCameraPreviewCallback;
            cbSuiwen = mSuiwenDataCallback;
        }
        if (cbNative != null) 
        {
            if(cbNative instanceof DataCallbackBase)
            {
                ((DataCallbackBase)cbNative).forceLogStatistic();
            }
        }

        if (cbExt != null)
        {
            if(cbExt instanceof DataCallbackBase)
            {
                ((DataCallbackBase)cbExt).forceLogStatistic();
            }
        }

        if (cbSuiwen != null)
        {
            if(cbSuiwen instanceof DataCallbackBase)
            {
                ((DataCallbackBase)cbSuiwen).forceLogStatistic();
            }
        }
    }

    private void startSuiwenGlassProc() 
    {
        // When the manager reports the glass unavailable, nothing is registered and no data
        // processing starts.
        if(!SuiwenGlassManager.getInstance().isGlassAvailable())
        {
            MediaLog.i(TAG, "startSuiwenGlassProc, Glass is not available");
            return;
        }
        // The shared callback is registered before data processing starts, so the first delivered
        // data already has a receiver.
        SuiwenGlassManager.getInstance().setListener(SuiwenGlassManager.LISTNER_TYPE_VIDEO_YUV_NV12, getSuiwenDataCallback());
        SuiwenGlassManager.getInstance().startDataProc();
    }

    private void stopSuiwenGlassProc() 
    {
        // Uses the same availability check as the start method before stopping data processing.
        if(!SuiwenGlassManager.getInstance().isGlassAvailable())
        {
            MediaLog.i(TAG, "stopSuiwenGlassProc, Glass is not available");
            return;
        }
        SuiwenGlassManager.getInstance().stopDataProc();
    }
}
