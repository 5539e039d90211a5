/*
 * Sets up an H.264 camera video stream whose SDP carries the encoder's SPS and PPS. configure
 * reads the recorder video quality and gets encode parameters from initH264Paras. initH264Paras
 * returns cached parameters for the same size, frame rate and encoding color format, or generates
 * new ones and caches them. start and resetSpsPpsInfo decode the Base64 SPS and PPS from those
 * parameters and hand them to the H264 packetizer. getSessionDescription needs the same parameters
 * and throws until they exist.
 */
package lte.trunk.tapp.media.streaming.video;

import android.graphics.ImageFormat;
import android.media.MediaRecorder;
import android.util.Base64;

import java.io.IOException;

import lte.trunk.tapp.media.MediaConfigureDataManger;
import lte.trunk.tapp.media.Terminals.TerminalManager;
import lte.trunk.tapp.media.streaming.mp4.H264EncodeParameters;
import lte.trunk.tapp.media.streaming.mp4.H264EncodeParasGenerator;
import lte.trunk.tapp.media.streaming.rtp.H264Packetizer;
import lte.trunk.tapp.media.utils.MediaLog;

/**
 * 描述: H264视频流
 */
public class H264Stream extends VideoStream {
    public static final String TAG = "H264Stream";

    // H264码流SPS、PPS解析支持
    private H264EncodeParameters mH264EncodeParas = null;

    /**
     * 描述: H264Stream构造函数
     */
    public H264Stream() {
        super();

        mMimeType = "video/avc";
        mCameraImageFormat = ImageFormat.NV21;
        mVideoEncoder = MediaRecorder.VideoEncoder.H264;
        mPacketizer = new H264Packetizer();
    }

    /**
     * 功能描述: 获取会话描述
     * 
     * @return 会话描述
     * @throws IllegalStateException
     *             IllegalStateException
     */
    @Override
    public String getSessionDescription() throws IllegalStateException {
        // Before parameters exist, or after generation returned null, this throws instead of
        // emitting an SDP without sprop-parameter-sets.
        if (mH264EncodeParas == null) {
            throw new IllegalStateException("mConfig null");
        }
        // packetization-mode=1 is the non-interleaved mode of the H.264 RTP payload format. SPS
        // and PPS stay in Base64, joined by a comma.
        return "m=video " + String.valueOf(getDestinationPorts()[0]) + " RTP/AVP 96\r\n"
                + "a=rtpmap:96 H264/90000\r\n"
                + "a=fmtp:96 packetization-mode=1;profile-level-id="
                + mH264EncodeParas.getProfileLevel() + ";sprop-parameter-sets="
                + mH264EncodeParas.getB64SPS() + "," + mH264EncodeParas.getB64PPS() + ";\r\n";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start() throws IllegalStateException, IOException {
        MediaLog.i(TAG, "start");
        if (mStreaming) {
            MediaLog.i(TAG, "start, already streaming");
            return;
        }

        // If configure yields no parameters, start logs and returns without starting the base
        // stream, so the caller sees no exception.
        configure(); // 开启前再次配置确保最新配置已加载
        if (null == mH264EncodeParas) {
            MediaLog.e(TAG, "start, fail mConfig null.");
            return;
        }

        // H264码流SPS、PPS解析支持
        byte[] base64SPS = Base64.decode(mH264EncodeParas.getB64SPS(), Base64.NO_WRAP);
        // The raw SPS and PPS bytes, decoded without line wrapping, are set on the packetizer
        // before super.start begins the stream.
        byte[] base64PPS = Base64.decode(mH264EncodeParas.getB64PPS(), Base64.NO_WRAP);
        ((H264Packetizer)mPacketizer).setSpsPps(base64SPS, base64PPS);

        super.start();
    }

    /**
     * 功能描述: 重置SPS，PPS
     */
    @Override
    public void resetSpsPpsInfo() {
        MediaLog.e(TAG, "resetSpsPpsInfo");

        // Unlike configure, this neither calls super.configure nor changes mMode; it only
        // refreshes quality and parameters.
        mRecorderQuality = TerminalManager.getCommonTerminals().getRecorderVideoQuality();

        // An IOException leaves mH264EncodeParas at its previous value, so the earlier SPS and PPS
        // are pushed again. A null return from generation is caught by the check below.
        try {
            mH264EncodeParas = initH264Paras();
        } catch (IOException e) {
            MediaLog.e(TAG, "resetSpsPpsInfo ex: IOException");
        }

        if (null == mH264EncodeParas) {
            MediaLog.e(TAG, "resetSpsPpsInfo, fail mConfig null.");
            return;
        }

        // H264码流SPS、PPS解析支持
        byte[] base64SPS = Base64.decode(mH264EncodeParas.getB64SPS(), Base64.NO_WRAP);
        byte[] base64PPS = Base64.decode(mH264EncodeParas.getB64PPS(), Base64.NO_WRAP);
        ((H264Packetizer)mPacketizer).setSpsPps(base64SPS, base64PPS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void configure() throws IllegalStateException, IOException {
        MediaLog.i(TAG, "configure");
        super.configure();
        // The mode follows the requested mode instead of a fixed encoder.
        mMode = mRequestedMode;
        mRecorderQuality = TerminalManager.getCommonTerminals().getRecorderVideoQuality();

        mH264EncodeParas = initH264Paras();
    }

    /**
     * 功能描述: 初始化H264参数信息，并进行缓存等处理
     * 
     * @return H264参数信息
     * @throws IllegalStateException
     *             IllegalStateException
     * @throws IOException
     *             IOException
     */
    private H264EncodeParameters initH264Paras() throws IllegalStateException, IOException {
        MediaLog.i(TAG, "initH264Paras");
        H264EncodeParameters result = null;
        int curWidth = mRecorderQuality.resX;
        int curHeight = mRecorderQuality.resY;

        // 获取已有配置，如果配置没变化，直接返回（无bitrate配置项）
        String key = H264EncodeParasGenerator.getParasKey(curWidth, curHeight,
                mRecorderQuality.framerate, mEncodingColorFormat);
        // The key leaves out bitrate. Two qualities that differ only in bitrate share one cache
        // entry, so a bitrate change alone returns the cached parameters.
        result = H264EncodeParasGenerator.getInstance().getH264Paras(key);
        if (result != null) {
            MediaLog.i(TAG, "initH264Paras, got from cache:" + key + ", "
                    + result.getSafeString());
            return result;
        }

        // The I-frame interval comes from config key T1335 with default 1; it is read only when
        // new parameters must be generated.
        int iFrameInterval = MediaConfigureDataManger.getInstance().getInt("T1335", 1);

        // 到此，需要生成全新的相关参数
        result = H264EncodeParasGenerator.generateH264ParasInMediaCodecApi(curWidth, curHeight,
                mRecorderQuality.bitrate, mRecorderQuality.framerate, mPreviewColorFormat,
                mEncodingColorFormat, iFrameInterval);

        // A failed generation is not cached, so the next call tries again.
        if (result == null) {
            MediaLog.i(TAG, "initH264Paras, fail " + key);
            return null;
        }

        MediaLog.i(TAG,
                "initH264Paras, init to cache:" + key + ", " + result.getSafeString());

        // 缓存信息，保持数据一致性
        H264EncodeParasGenerator.getInstance().setH264Paras(key, result);
        String curPix = toPix(curWidth, curHeight);

        // The profile level id is stored per resolution bucket only the first time. A later size
        // in the same bucket keeps the earlier value.
        String profileLevel = H264EncodeParasGenerator.getInstance().getProfileLevelId(curPix);

        if (profileLevel == null) {
            H264EncodeParasGenerator.getInstance().setProfileLevelId(curPix,
                    result.getProfileLevel());
        }

        return result;
    }

    /**
     * Buckets a resolution by pixel count with strict greater-than thresholds. 1920x1080 gives
     * 1080P; 1280x720 (921600, not above 1280*720) gives 720P; 640x480 (307200) gives D1; 352x288
     * gives CIF; 176x144 gives QCIF. The initial "CIF" is always overwritten.
     */
    private String toPix(int resX, int resY) {
        String pix = "CIF";

        if ((resX * resY) > 1280 * 720) {
            pix = "1080P";
        } else if ((resX * resY) > 720 * 576) {
            pix = "720P";
        } else if ((resX * resY) > 352 * 288) {
            pix = "D1";
        } else if ((resX * resY) > 176 * 144) {
            pix = "CIF";
        } else {
            pix = "QCIF";
        }
        return pix;
    }
}
