/*
 * Plays short alert tones from a shared SoundPool and pulses the vibrator, gated by the system
 * ringer mode and two user switches read through DataManager. One lazily created instance loads
 * three raw sounds into mSoundPoolMap (tip key to sound ID) and records each started stream in
 * mStreamPoolMap (tip key to stream ID), so that stopRingAndShake can stop what tryRingAndShake
 * started. A DataObserver keeps the voice and vibration flags current. When
 * DeviceInfo.isTDTerminal() is true, sound ignores the ringer mode and vibration is off, and
 * tryRingByHiFiAndShake and stopRingByHifiAndShake drive tones through AudioManager.setParameters
 * instead of the pool.
 */
package lte.trunk.ecomm.callservice.logic.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.SparseIntArray;

import java.util.Set;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;

public class TipsUtils {

    /**
     * Tip keys used by tryRingAndShake and stopRingAndShake; initRingTone maps each key to the
     * sound it loads for it.
     */
    public static final int ID_HIGH_1 = 1;

    public static final int ID_LOW_1 = 2;

    public static final int ID_LOW_2 = 3;

    /**
     * Maximum number of streams the SoundPool plays at once.
     */
    private static final int MAX_RING_NUM = 3;

    private static final String TAG = "TipsUtils";

    private static final boolean DEBUG = true;

    private static final int INDEX_RING_HIGH_1_HIFI = 4;

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    public static volatile TipsUtils mInstance = null;

    private Context mContext = null;

    private SoundPool mSoundPool = null;

    private SparseIntArray mSoundPoolMap = null;

    /**
     * Holds the stream ID of the last play for each key; a key with no entry reads as 0.
     */
    private SparseIntArray mStreamPoolMap = null;

    private final static String uriVoiceModeSwitch;

    private final static String uriVibrationModeSwitch;

    /**
     * Cached user settings, true when no value is stored; the observer callback writes them and
     * the play paths read them.
     */
    private boolean isVoiceModeSwitchOpen = true;

    private boolean isUriVibrationModeSwitchOpen = true;

    private Vibrator mVibrator;

    private AudioManager mAudioManager = null;

    static
    {
        // Resolved once at class load, so the observer and the getters compare against the same
        // URI strings.
        uriVoiceModeSwitch = DataManager.getUriFor("userdata",
                "VOICE_MODE");
        uriVibrationModeSwitch = DataManager.getUriFor("userdata",
                "VIBRATION_MODE");
    }

    /**
     * The second null check inside the lock stops two racing threads from each building an
     * instance and loading the sounds twice.
     */
    public static TipsUtils getInstance() {
        
        if (mInstance == null) {
            synchronized (TipsUtils.class) {
                if (mInstance == null) {
                    mInstance = new TipsUtils();
                }
            }
        }
        return mInstance;
    }

    private TipsUtils() {
        
        mContext = RuntimeEnv.appContext;
        initRingTone();
        DataObserver mObserver = new DataObserver()
        {
            
            @Override
            public void onDataChanged(Set<String> uri)
            {
                // The branches are exclusive, so when one change set holds both URIs only the
                // voice flag is re-read in that callback.
                if (uri.contains(uriVoiceModeSwitch))
                {
                    isVoiceModeSwitchOpen = DataManager.getDefaultManager().getBoolean(
                            uriVoiceModeSwitch, true);
                    MyLog.i(TAG, "onDataChanged, isVoiceModeSwitchOpen = "
                            + isVoiceModeSwitchOpen);
                }
                else if (uri.contains(uriVibrationModeSwitch))
                {
                    isUriVibrationModeSwitchOpen = DataManager.getDefaultManager().getBoolean(
                            uriVibrationModeSwitch, true);
                    MyLog.i(TAG, "onDataChanged, isUriVibrationModeSwitchOpen = "
                            + isUriVibrationModeSwitchOpen);
                }
            }
        };
        mObserver.addUri(uriVoiceModeSwitch);
        mObserver.addUri(uriVibrationModeSwitch);
        // Registering before the initial reads means a change made between them is still delivered
        // to the observer.
        DataManager.getDefaultManager().addDataObserver(mObserver);
        isVoiceModeSwitchOpen = DataManager.getDefaultManager().getBoolean(uriVoiceModeSwitch, true);

        isUriVibrationModeSwitchOpen = DataManager.getDefaultManager().getBoolean(
                uriVibrationModeSwitch, true);
        
        mVibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void initRingTone() {

        if (DEBUG) MyLog.i(TAG, "initRingTone");

        if (mSoundPool == null)
        {
            if (DeviceInfo.isTDTerminal())
            {
                // The stream type sets which volume control applies: the notification stream on
                // these terminals, the voice-call stream elsewhere.
                mSoundPool = new SoundPool(MAX_RING_NUM, AudioManager.STREAM_NOTIFICATION, 0);
            }
            else
            {
                mSoundPool = new SoundPool(MAX_RING_NUM, AudioManager.STREAM_VOICE_CALL, 0);

            }
        }

        // SoundPool.load returns its sound ID at once while decoding continues in the background.
        if (mSoundPoolMap == null) {
            mSoundPoolMap = new SparseIntArray();
            int resId = 0;
            if (DeviceInfo.isTDTerminal())
            {
                resId = ResourceUtil.getRawId(mContext, "high_1_hifi");
            }
            else
            {
                resId = ResourceUtil.getRawId(mContext, "high_1");
            }
            mSoundPoolMap.put(ID_HIGH_1, mSoundPool.load(mContext, resId, 1));
            resId = ResourceUtil.getRawId(mContext, "low_1");
            mSoundPoolMap.put(ID_LOW_1, mSoundPool.load(mContext, resId, 1));
            resId = ResourceUtil.getRawId(mContext, "low_2");
            mSoundPoolMap.put(ID_LOW_2, mSoundPool.load(mContext, resId, 1));
        }

        if (mStreamPoolMap == null) {
            mStreamPoolMap = new SparseIntArray();
        }

        mAudioManager = (AudioManager)(mContext.getSystemService(Context.AUDIO_SERVICE));

    }

    /**
     * Frees the SoundPool's native resources and drops both key maps.
     */
    public void discardRingTone() {

        if (DEBUG)
            MyLog.i(TAG, "releaseRingTone");

        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }

        if (mSoundPoolMap != null) {
            mSoundPoolMap.clear();
            mSoundPoolMap = null;
        }

        if (mStreamPoolMap != null) {
            mStreamPoolMap.clear();
            mStreamPoolMap = null;
        }

    }

    /**
     * With the voice switch on, any stream still playing for the same key is stopped, then the
     * key's sound is played; e.g. key ID_LOW_1 with loop true passes loop count -1 and repeats
     * until stopped, while loop false passes 0 and plays once.
     */
    public void tryRingAndShake(int key, boolean loop) {

        int id = 0;
        if (getVoiceModeSwitch())
        {
            // Without this stop, repeated calls for one key would stack looping streams, and only
            // the last stream ID would stay in the map.
            stopRingAndShake(key);

            synchronized (TipsUtils.class) {
                // Left and right volume 1, priority 0, rate 1; SoundPool.play returns 0 on
                // failure, and that 0 is stored as it is.
                id = mSoundPool.play(mSoundPoolMap.get(key), 1, 1, 0, (loop) ? (-1) : 0, 1);
                mStreamPoolMap.put(key, id);
            }
            MyLog.i(TAG, "tryRingAndShake id:" + key + ", streamId:" + id);
        }

        if (getVibrationModeSwitch())
        {
            // Vibration is checked separately from sound, so a silent ringer mode can still give a
            // 500 ms pulse.
            startVibrate(500);
        }
    }

    public void stopRingAndShake(int key) {

        int id = 0;

        synchronized (TipsUtils.class) {
            // An absent key gives 0, so id > 0 skips keys that were never played or were already
            // stopped.
            id = mStreamPoolMap.get(key);
            if (id > 0) {
                mSoundPool.stop(id);
                mStreamPoolMap.delete(key);
            }
        }

        // The vibrator is cancelled even when no stream was found for the key.
        stopVibrate();
        MyLog.i(TAG, "stopRingAndShake id:" + key + ", streamId:" + id);
    }

    public void startVibrate(long milliseconds) {
        
        if (mVibrator != null)
        {
            MyLog.i(TAG, "tryRingAndShake Shake(ms) " + milliseconds);
            // The pattern waits 0 ms, vibrates for the given time, then runs two 0 ms steps;
            // repeat index -1 plays it once, so 500 gives a single 500 ms buzz.
            mVibrator.vibrate(new long[]{0, milliseconds, 0, 0}, -1);
        }
    }
    
    private void stopVibrate()
    {
        if (mVibrator != null)
        {
            mVibrator.cancel();
        }
    }

    private int getSysRingerMode()
    {
        AudioManager manager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        return manager.getRingerMode();
    }

    /**
     * Order of checks: these terminals always allow sound; elsewhere a ringer mode other than
     * normal (silent or vibrate) blocks it, and only then does the user's VOICE_MODE flag decide.
     */
    private boolean getVoiceModeSwitch()
    {
        if (DeviceInfo.isTDTerminal())
        {
            return true;
        }

        if (getSysRingerMode() != AudioManager.RINGER_MODE_NORMAL)
        {
            MyLog.i(TAG, "getVoiceModeSwitch\uff0cbut SysRingerMode isn't RINGER_MODE_NORMAL,return false");
            return false;
        }

        if (DEBUG)
        {
            MyLog.i(TAG, "getVoiceModeSwitch = " + isVoiceModeSwitchOpen);
        }

        return isVoiceModeSwitchOpen;
    }

    /**
     * Always false on these terminals; elsewhere only the VIBRATION_MODE flag counts, whatever the
     * ringer mode.
     */
    private boolean getVibrationModeSwitch()
    {
        if (DeviceInfo.isTDTerminal())
        {
            return false;
        }

        if (DEBUG)
        {
            MyLog.i(TAG, "getUriVibrationModeSwitch = " + isUriVibrationModeSwitchOpen);
        }

        return isUriVibrationModeSwitchOpen;
    }

    /**
     * With isForConfig true, only ID_HIGH_1 sends "notify_tone=1" and other indexes do nothing;
     * with it false, the index is ignored, "notify=start" is sent without checking the voice
     * switch, and the vibration switch alone decides the 500 ms pulse.
     */
    public void tryRingByHiFiAndShake(int index, boolean isForConfig){

    	if(isForConfig){
    		switch (index) {
			case ID_HIGH_1:
				MyLog.i(TAG, "tryRingByHiFiAndShake,set tone,index=" + index);
				mAudioManager.setParameters("notify_tone=1");
				break;

			default:
				break;
			}
    	}else{
    		MyLog.i(TAG, "[SP_KPI]tryRingByHiFiAndShake,start");
    		mAudioManager.setParameters("notify=start");
    		if(getVibrationModeSwitch()){
    			startVibrate(500);
    		}
    	}


    }

    /**
     * Only ID_HIGH_1 sends "close_speaker=1", but vibration is cancelled for every index.
     */
    public void stopRingByHifiAndShake(int index){

		switch (index) {
		case ID_HIGH_1:
			mAudioManager.setParameters("close_speaker=1");
			break;

		default:
			break;
		}
		stopVibrate();
		MyLog.i(TAG, "stopRingByHifiAndShake,index=" + index);
    }

}
