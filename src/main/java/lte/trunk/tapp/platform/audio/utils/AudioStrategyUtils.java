/*
 * Stateless static lookups: one maps ring scenes to Android AudioManager stream types, and the
 * other picks the stream type for half-duplex speech by platform. Callers get -1 for an unknown
 * scene rather than an exception.
 */
package lte.trunk.tapp.platform.audio.utils;

import android.media.AudioManager;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * AudioStrategy 工具类
 */
public class AudioStrategyUtils {
    private static final String TAG = "AudioStrategyUtils";

    /**
     * 来电铃音的三种模式场景
     */
    public static final int SCENE_DEFAULT_INCOMING_CALL_RING_MODE_SILENT = 100; // 静音
    public static final int SCENE_DEFAULT_INCOMING_CALL_RING_MODE_VIBRATE = 101; // 震动
    public static final int SCENE_DEFAULT_INCOMING_CALL_RING_MODE_NORMAL = 102; // 普通

    /**
     * 呼出铃音的三种类型场景
     */
    public static final int SCENE_DEFAULT_OUTGOING_CALL_RING_TYPE_VOIP = 200; // VOIP
    public static final int SCENE_DEFAULT_OUTGOING_CALL_RING_TYPE_VIDEO_CALL = 201; // 视频
    public static final int SCENE_DEFAULT_OUTGOING_CALL_RING_TYPE_OTHER = 202; // 其他

    /**
     * 根据场景信息，得到对应场景所用到的流类型信息
     *
     * @param scene 场景
     * @return 流类型，场景无效时返回-1
     */
    public static int getDefaultStreamType(int scene) {
        // Preset to -1 so that an unknown scene reaches the default branch, is logged and comes
        // back as -1; e.g. scene 101 yields STREAM_RING, while scene 999 yields -1.
        int streamType = -1;
        switch (scene) {
            // A silent incoming ring uses the voice-call stream, whereas the vibrate and normal
            // modes share STREAM_RING.
            case AudioStrategyUtils.SCENE_DEFAULT_INCOMING_CALL_RING_MODE_SILENT:
                streamType = AudioManager.STREAM_VOICE_CALL; // 0
                break;
            case AudioStrategyUtils.SCENE_DEFAULT_INCOMING_CALL_RING_MODE_VIBRATE:
                streamType = AudioManager.STREAM_RING; // 2
                break;
            case AudioStrategyUtils.SCENE_DEFAULT_INCOMING_CALL_RING_MODE_NORMAL:
                streamType = AudioManager.STREAM_RING; // 2
                break;
            case AudioStrategyUtils.SCENE_DEFAULT_OUTGOING_CALL_RING_TYPE_VOIP:
                streamType = AudioManager.STREAM_VOICE_CALL; // 0
                break;
            case AudioStrategyUtils.SCENE_DEFAULT_OUTGOING_CALL_RING_TYPE_VIDEO_CALL:
                streamType = AudioManager.STREAM_VOICE_CALL; // 0
                break;
            // Only the "other" outgoing type uses the music stream; both the VoIP and video
            // outgoing types use the voice-call stream.
            case AudioStrategyUtils.SCENE_DEFAULT_OUTGOING_CALL_RING_TYPE_OTHER:
                streamType = AudioManager.STREAM_MUSIC; // 3
                break;
            default:
                MyLog.i(TAG, "getDefaultStreamType, ERR, wrong scene: " + scene);
                break;
        }
        return streamType;
    }

    /**
     * 得到各平台发送半双工语音所用的流类型
     */
    public static int getHalfDuplexStreamTypeTd() {
        // Decided by the model check alone, so any device outside the V3 models, even one that is
        // not a TD terminal, gets STREAM_POC_CALL_631 (14), and V3 models get 16.
        return PlatformInfo.isTDTerminal_V3() ? AudioStrategyConstants.STREAM_POC_CALL
                : AudioStrategyConstants.STREAM_POC_CALL_631;
    }
}
