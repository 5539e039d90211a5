/*
 * Wraps the system AudioManager in a singleton to push vendor key=value audio parameter strings
 * and to toggle microphone mute. The squeak and DTMF helpers each build one parameter string and
 * pass it through setParameters. setParameters acts only on Altania terminals and hands the real
 * AudioManager call to the shared video thread pool, so it returns before the parameter is
 * applied. setMicrophoneMute runs on the caller's thread on every platform. All paths share one
 * AudioManager, looked up from the app context and cached in a field.
 */
package lte.trunk.ecomm.common.video.adapter.platform;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import lte.trunk.ecomm.common.video.adapter.PlatformInfo;
import lte.trunk.ecomm.common.video.utils.VideoThreadPoolManager;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

public class AudioAdapter {

    private static final String TAG = "AudioAdapter";
    private AudioManager mAudioManager;

    /**
     * The field is reset to null so that getAudioManager does the lookup, which fills the cache as
     * soon as the first getInstance creates the object.
     */
    private AudioAdapter() {
        MyLog.i(TAG, "AudioAdapter");
        mAudioManager = null;
        getAudioManager();
    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation builds INSTANCE exactly once.
     */
    private static class Singleton {

        private static final AudioAdapter INSTANCE = new AudioAdapter();
    }

    public static AudioAdapter getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 通话中接收到声码，调整音频的权重参数
     *
     * 设置 "subject_change=3"
     * */
    public void handleAudioSqueakingInSpeaking() {
        MyLog.i(TAG, "handleAudioSqueakingInSpeaking");
        setParameters("subject_change=3");
    }

    /**
     * 监听中通话中接收到声码，调整音频的权重参数
     *
     * isStart - true 设置 "subject_change=1"
     * isStart - false 设置 "subject_change=2"
     * ***/
    public void handleAudioSqueakingInListening(boolean isStart) {
        MyLog.i(TAG, "handleAudioSqueakingInListening isStart = " + isStart);
        setParameters(isStart ? "subject_change=1" : "subject_change=2");
    }

    /**
     * 发送DTMF到编码器
     *
     * # -> 11
     * * -> 10
     * 其他按键原样发送
     * */
    public void sendDTMFToCodec(String key) {
        // A null or empty key sends nothing to the codec.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Any key other than "#" or "*" passes through unchanged, so "5" becomes "dtmf_tone=5".
        String tmp;
        if (key.equals("#")) {
            tmp = "11";
        } else if (key.equals("*")) {
            tmp = "10";
        } else {
            tmp = key;
        }
        setParameters("dtmf_tone=" + tmp);
    }

    public void setParameters(final String parameters) {

        // On other terminals the request is dropped without logging, so the squeak and DTMF
        // helpers do nothing there.
        if (PlatformInfo.isAltaniaTerminal()) {

            // The manager is resolved now and captured as a final local, so the task uses this
            // instance. A null lookup is reported here instead of inside the task.
            final AudioManager audioManager = getAudioManager();
            if (audioManager == null) {
                MyLog.e(TAG, "setParameters error: audioManager is null");
                return;
            }

            // The parameter is applied later on a pool thread, so a caller cannot assume it has
            // taken effect when this method returns.
            VideoThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MyLog.i(TAG, "setParameters ,parameters = " + parameters);
                    audioManager.setParameters(parameters);
                }
            }, AudioManager.class.getSimpleName());
        }
    }

    /**
     * Unlike setParameters, this has no platform check and is not handed to the pool.
     */
    public void setMicrophoneMute(boolean isMute) {
        MyLog.i(TAG, "setMicrophoneMute isMute = " + isMute);
        AudioManager audioManager = getAudioManager();
        if (audioManager == null) {
            MyLog.e(TAG, "setMicrophoneMute error: audioManager is null");
            return;
        }

        audioManager.setMicrophoneMute(isMute);
    }

    /**
     * Lazy lookup. If getSystemService gives null, the field stays null and the next call tries
     * again.
     */
    public AudioManager getAudioManager() {
        if (mAudioManager == null) {
            mAudioManager =
                    (AudioManager) RuntimeEnv.appContext.getSystemService(Context.AUDIO_SERVICE);
        }
        return mAudioManager;
    }
}
