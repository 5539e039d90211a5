package lte.trunk.tapp.poc.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.SparseIntArray;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Plays and stops notification rings, either through audio parameters for HIFI or through a local
 * SoundPool. It also vibrates when the user setting allows.
 */
public class RingToneManager {
    private static final String TAG = "RingToneManager";

    private static final String spKpiTag = "SP_KPI";
    
    // ring indexes
    private static final int ringTypeOne = 1;

    private static final int ringTypeTwo = 2;

    private static final int ringTypeThree = 3;

    // For getting the sound mode from DM
    private static final String voiceModeUri = DataManager.getUriFor(
            "userdata",
            "VOICE_MODE");

    private static final String vibrationModeUri = DataManager
            .getUriFor("userdata",
                    "VIBRATION_MODE");

    private Context context = null;
    private SoundPool soundPool = null;
    private SparseIntArray soundPoolMap = null;

    private SparseIntArray streamPoolMap = null;

    private AudioManager audioManager = null;

    private Vibrator vibrator;

    public RingToneManager(Context context) {
        this.context = context;
    }

    // set audio resources
    public void setsoundPool(SoundPool pool, SparseIntArray poolMap,
            SparseIntArray mapStream) {
        soundPool = pool;
        soundPoolMap = poolMap;
        streamPoolMap = mapStream;
    }

    public void setVibrator(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    public void setAudioManager(AudioManager manager) {
        this.audioManager = manager;
    }
 
    /*
     * play ring from HIFI or from the local sound pool
     */
    public void playRing(boolean loadRing, int index, boolean loop) {
        if (loadRing) {
            playRingFromHifi(index);
        } else {
            playRingInternal(index, loop);
        }
    }

    /*
     * stop ring from HIFI or from the local sound pool
     */
    public void stopRing(boolean loadRing, int index) {
        if (loadRing) {
            stopRingFromHifi(index);
        } else {
            stopRingInternal(index);
        }
    }

    /*
     * play ring to remote according to HIFI positive side
     */
    private void playRingFromHifi(int ringIndex) {
        switch (ringIndex) {
        case ringTypeOne:
            MyLog.i(TAG, "PlayRingFromHifi = " + ringTypeOne);
            // The tone is selected before start is sent. Only ring 1 has any effect on this path.
            audioManager.setParameters("notify_tone=1");
            audioManager.setParameters("notify=start");
            break;
        case ringTypeTwo:
            // this parameter is temp uncertainty now, so no operation now
            MyLog.i(TAG, "PlayRingFromHifi = " + ringTypeTwo + " to do in future");

            break;
        case ringTypeThree:
            // this parameter is temp uncertainty now, so no operation now
            MyLog.i(TAG, "PlayRingFromHifi = " + ringTypeThree + " to do in future");

            break;
        default:
            // right now there is only one ring can be play from hifi
            MyLog.i(TAG, "PlayRingFromHifi do nothing " + ringIndex);
            break;
        }
    }

    /*
     * stop ring to remote according to HIFI positive side
     */
    private void stopRingFromHifi(int ringIndex) {
        switch (ringIndex) {
        case ringTypeOne:
            // right now there is only one ring can be play from hifi
            MyLog.i(TAG, "stopRingFromHifi = " + ringTypeOne);
            // Ring 1 is stopped by closing the speaker rather than by a notify stop.
            audioManager.setParameters("close_speaker=1");
            break;
        case ringTypeTwo:
            // this parameter is temp uncertainty now, so no operation now
            MyLog.i(TAG, "stopRingFromHifi = " + ringTypeTwo + " to do in future");
            break;
        case ringTypeThree:
            // this parameter is temp uncertainty now, so no operation now
            MyLog.i(TAG, "stopRingFromHifi = " + ringTypeThree + " to do in future");
            break;
        default:
            // right now there is only one ring can be play from hifi
            MyLog.i(TAG, "stopRingFromHifi do nothing " + ringIndex);
            break;
        }
    }

    /*
     * play ring to remote according to Default terminal side
     */
    private void playRingInternal(int ringIndex, boolean loop) {

        int streamId;

        if (true == isVoiceModeSwitchOpen()) {
            MyLog.i(spKpiTag, "[RingToneManager]playRing:" + ringIndex + " isLoop:" + loop);

            // if there is previous playing, just stop it
            stopRingInternal(ringIndex);

            // judge whether need to circle playing
            synchronized (streamPoolMap) {
                if (loop) {
                    // A loop value of -1 repeats until stopped, and 0 plays once. An index missing
                    // from soundPoolMap gives sound id 0, so the play fails with stream 0 and that
                    // 0 is stored.
                    streamId = soundPool.play(soundPoolMap.get(ringIndex), 1.0f,
                            1.0f, 0, -1, 1.0f);
                } else {
                    streamId = soundPool.play(soundPoolMap.get(ringIndex), 1.0f,
                            1.0f, 0, 0, 1.0f);
                }
                streamPoolMap.put(ringIndex, streamId);
            }
            MyLog.i(TAG, "playRing" + " streamId:" + streamId);

        }

        // change to vibrator
        if (true == isVibrationModeSwitchOpen()) {
            vibrate(500);
        }
    }

    /*
     * stop ring to remote according to Default terminal side
     */
    private void stopRingInternal(int ringIndex) {
        int streamId;

        MyLog.i(TAG, "stopRing index:" + ringIndex);
          
        synchronized (streamPoolMap) {
            streamId = streamPoolMap.get(ringIndex);
            // 0 is both the SparseIntArray default for a missing index and SoundPool's failed-play
            // value, so in that case there is nothing to stop.
            if (streamId > 0) {
                soundPool.stop(streamId);
                streamPoolMap.delete(ringIndex);
            }
        }

        MyLog.i(TAG, "stopRing" + " streamId:" + streamId);

        cancelVibration();
    }
    
    // vibrate msVibrate milliseconds
    private void vibrate(long msVibrate) {
        if (vibrator != null) {
            // No delay, vibrate for msVibrate, then zero-length pauses. Repeat -1 plays the
            // pattern once, so vibrate(500) gives a single 500 ms buzz.
            long[] pattern = {0, msVibrate, 0, 0};
            vibrator.vibrate(pattern, -1);
        }
    }

    private void cancelVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    // judge whether need to playring
    private int getRingerMode() {
        // Reads the ringer mode from the context's audio service, not from the manager passed to
        // setAudioManager.
        final AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getRingerMode();
        return mode;
    }

    private boolean isVoiceModeSwitchOpen() {
        // TD terminals always ring, ignoring both ringer mode and the user setting, and never
        // vibrate.
        if (DeviceInfo.isTDTerminal()) {
            return true;
        }

        int rlst = getRingerMode();

        // Silent or vibrate ringer mode suppresses the ring before the user setting is read.
        if (rlst != AudioManager.RINGER_MODE_NORMAL) {
            MyLog.i(TAG, "getVoiceModeSwitch，but SysRingerMode isn't RINGER_MODE_NORMAL,return false");
            return false;
        }

        // An unset setting counts as on.
        boolean flag = DataManager.getDefaultManager().getBoolean(voiceModeUri, true);

        MyLog.i(TAG, "getVoiceModeSwitch = " + flag);

        return flag;
    }

    private boolean isVibrationModeSwitchOpen() {

        // don't support vibration on TD terminal
        if (DeviceInfo.isTDTerminal() == true) {
            return false;
        }

        boolean flag = DataManager.getDefaultManager().getBoolean(vibrationModeUri, true);

        MyLog.i(TAG, "getUriVibrationModeSwitch = " + flag);

        return flag;
    }

}
