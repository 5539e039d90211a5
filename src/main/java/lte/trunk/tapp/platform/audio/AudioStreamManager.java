/*
 * Runs call audio on Android. It asks for and gives up audio focus on a stream type chosen from
 * the call type, direction and ringer mode. It switches the AudioManager mode and reads back and
 * rewrites call volumes around those switches. It also plays and stops incoming alerts (ringtone,
 * vibration and a looping SoundPool ringback for a second call) and a looping outgoing ring
 * through MediaPlayer. Routing detection and platform call state go through the one
 * AudioDevicesManager built in the constructor. Callers acquire focus when a call rings or
 * connects, which sets the mode and starts detection, and abandon it at teardown, which stops
 * detection, returns the mode to normal and releases focus.
 */
package lte.trunk.tapp.platform.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;

import lte.trunk.ecomm.common.video.utils.BitUtils;
import lte.trunk.tapp.platform.audio.utils.AudioStrategyUtils;
import lte.trunk.tapp.platform.audio.utils.PlatformInfo;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.tdapi.TDConflictManager;

public class AudioStreamManager
{
    private String TAG = "TAppAudioService";

    private AudioManager mAudioManager = null;

    /**
     * Ringtone set by playIncomingRing and stopped and cleared by stopIncomingRing; the normal
     * ringer path stops any earlier one before replacing it.
     */
    private Ringtone mRingTone = null;

    /**
     * Null when the vibrator service is missing or the hardware has no vibrator, so every vibrate
     * or cancel first checks it for null.
     */
    private Vibrator mVibrator = null;

    /**
     * Raw resource id of the outgoing ring, loaded once in the constructor; it stays 0 when the
     * resource is not found.
     */
    private int mOutgoingRingId = 0;

    /**
     * Looping player made by playOutgoingRing and stopped, released and nulled by
     * stopOutgoingRing.
     */
    private MediaPlayer mMediaPlayer = null;

    private AudioDevicesManager mAudioDevicesManager = null;

    /**
     * Passed to requestAudioFocus and to abandonAudioFocus alike, so the focus given up is the one
     * that was asked for with this same listener.
     */
    private AudioManager.OnAudioFocusChangeListener mOnFocusListener;

    /**
     * Pool with one stream at most, so only one ringback can sound at a time.
     */
    private SoundPool mSoundPool = null;

    /**
     * Sample id from SoundPool.load, or -1 when the ringback resource is missing;
     * playSecIncomingRing plays only when it is above 0.
     */
    private int mSoundPoolId = -1;

    /**
     * Id of the looping ringback stream, -1 while none plays; it blocks a second start in
     * playSecIncomingRing until stopIncomingRing resets it.
     */
    private int mSoundPoolStreamId = -1;

    /**
     * DataManager key for the voice mode switch read by isSwitchOpen; an unset value counts as
     * open.
     */
    private String mVoiceModeSwitchUri = DataManager.getUriFor(
            "userdata",
            "VOICE_MODE"
    );

    /**
     * DataManager key for the vibration mode switch, read the same way as the voice switch and
     * also open when unset.
     */
    private String mVibrationModeSwitchUri = DataManager.getUriFor(
            "userdata",
            "VIBRATION_MODE"
    );

    /**
     * Callback that the constructor hands to AudioDevicesManager; this class does not call it
     * itself.
     */
    public interface IStreamManagerCallback
    {
        public void onSpeakerStatusChanged(boolean status);
    }

    public AudioStreamManager(IStreamManagerCallback callback, Context context)
    {
        // The devices manager is built before any other state and is never replaced, so
        // getAudioDevicesManager returns this instance for the object's whole life.
        mAudioDevicesManager = new AudioDevicesManager(callback, context);

        mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        mVibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);

        // A device without vibration hardware is treated like a missing service, so later code
        // needs only the null check.
        if (null == mVibrator)
        {
            MyLog.e(TAG, "VideoManager getSystemService VIBRATOR_SERVICE fail");
        }
        else if (!mVibrator.hasVibrator())
        {
            MyLog.e(TAG, "VideoManager hasVibrator is false");
            mVibrator = null;
        }

        if (null == mSoundPool)
        {
            // One stream at most on the ringtone stream that TDConflictManager picks, with source
            // quality 0.
            mSoundPool = new SoundPool(1, TDConflictManager.requestRingtoneStream(), 0);
        }

        int ringbackId = ResourceUtil.getRawId(context, "ringback");
        // A raw id of 0 means the resource was not found; the load is then skipped and
        // mSoundPoolId keeps -1.
        if (ringbackId != 0)
        {
            mSoundPoolId = mSoundPool.load(context, ringbackId, 1);
        }

        MyLog.i(TAG, "the soundPoolId is " + mSoundPoolId);

        mOutgoingRingId = ResourceUtil.getRawId(context, "voice_ring");
        // Only logged; mOutgoingRingId keeps 0 and playOutgoingRing still passes it to
        // MediaPlayer.create.
        if (0 == mOutgoingRingId)
        {
            MyLog.e(TAG, "getIdentifier voice_ring fail");
        }

    }

    /**
     * Should be called before acquiring focus, since the request and the abandon both pass
     * whatever listener this field holds at that moment.
     */
    public void setOnFocusListener(
            AudioManager.OnAudioFocusChangeListener onFocusListener)
    {
        mOnFocusListener = onFocusListener;
    }

    /**
     * Call types 5 and 9 share the POC handling for stream choice, mode and volume in this class.
     */
    static boolean isPocStream(int type)
    {
        return (5 == type || 9 == type);
    }

    /**
     * Call types 1 and 4 go through the point-to-point mode path; type 4 also passes isAudioCall.
     */
    static boolean isPtpCall(int type)
    {
        return (1 == type || 4 == type);
    }
    
    private static boolean isAudioCall(int type)
    {
        return 4 == type;
    }
    
    private static boolean isAmbientCall(int type)
    {
        return 11 == type;
    }
    
    /**
     * Direction 0 is incoming and 1 is outgoing; getAudioFocusStreamType returns -1 for a ringing
     * call with any other direction.
     */
    private static boolean isInComingCall(int direction)
    {
        return 0 == direction;
    }
    
    private static boolean isOutGoingCall(int direction)
    {
        return 1 == direction;
    }

    /**
     * 请求AudioFocus
     *
     * @return 请求AudioFocus的结果
     */
    public int acquireAudioFocus(AudioService.AudioCallInfo callinfo, boolean isRing, boolean isSecRing, int mode)
    {
        // With no AudioManager it returns 0 and changes nothing; callinfo is read for the log even
        // here, so it must not be null.
        if (null == mAudioManager)
        {
            MyLog.i(TAG, "acquireAudioFocus, sid:" + callinfo.sid + ".mAudioManager is null");
            return 0;
        }

        int iFocusResult = 0;

        int streamType;
        int focuse;
        // A second ring asks for transient focus that may duck, on the ringtone stream, so other
        // audio is only lowered; every other case asks for plain transient focus on the stream
        // getAudioFocusStreamType picks.
        if (isSecRing)
        {
            streamType = TDConflictManager.requestRingtoneStream();
            focuse = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
        }
        else
        {
            streamType = getAudioFocusStreamType(callinfo, isRing);
            focuse = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
        }
        MyLog.i(TAG, "acquireAudioFocus, sid:" + callinfo.sid + ", isRing:" + isRing +
                ",isSecRing:" + isSecRing + ", mode:" + mode + "streamType=" + streamType +
                "; audioFocusType=" + focuse + ", callinfo.type:" + callinfo.type);

        // The mode, routing and volume steps below run whatever this request returns; the result
        // is only handed back to the caller.
        iFocusResult = mAudioManager.requestAudioFocus(mOnFocusListener,
                streamType, focuse);

        // 获取当前“通话音量”
        int curentVolume = 0;
        // For type 10 the volume is read before the mode change and detection, so the same value
        // can be written back once they have moved routing.
        AudioDevicesManager audioDevicesManager = getAudioDevicesManager();
        if (10 == callinfo.type)
        {
            if (DeviceInfo.isTDTerminal())
            {
                curentVolume = mAudioManager.getStreamVolume(AudioStrategyUtils.getHalfDuplexStreamTypeTd());
            }
            else if (null != audioDevicesManager &&
                    audioDevicesManager.isHeadsetOrBluetoothOn())
            {
                curentVolume = mAudioManager.getStreamVolume(6);
            }
            else
            {
                curentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            }
            MyLog.i(TAG, "current acquire volume is " + curentVolume);
        }

        // Order of steps depends on the platform: usually the mode is set before detection starts,
        // but when PlatformInfo.isTDTerminalV3AndEP682() is true, detection and the Altania call
        // state run first and the mode is set last.
        boolean ifNeedSetMode = !PlatformInfo.isTDTerminalV3AndEP682();
        if (ifNeedSetMode)
        {
            setModeToAudioManager(callinfo, isRing, isSecRing, mode);
        }
        if (null != audioDevicesManager)
        {
            MyLog.i(TAG, "step 1 , startDetection");
            // Speaker starts on for every call type but 4.
            boolean speakerOn = (callinfo.type != 4);
            audioDevicesManager.startDetection(streamType, speakerOn, callinfo, isRing);
        }
        // On Altania terminals the platform and the devices manager learn the call state only
        // after detection has started.
        if (PlatformInfo.isAltaniaTerminal())
        {
            setCallStatetoPlatformAndSelf(callinfo, isRing);
        }
        if (!ifNeedSetMode)
        {
            setModeToAudioManager(callinfo, isRing, isSecRing, mode);
        }

        // Writes the type 10 volume read before back to the stream now in use; on TD terminals it
        // only reads back stream 14 or 16, picked by model, for the log.
        if (10 == callinfo.type)
        {
            int newVolume;
            if (DeviceInfo.isTDTerminal())
            {
                String model = DeviceInfo.MODEL;
                if (model.equals("EP631S") ||
                    model.equals("EV751") ||
                    DeviceInfo.isEP_720MODLE() ||
                    DeviceInfo.isSIRIUS_MODLE() ||
                    model.equals("ALKAID"))
                {
                    newVolume = mAudioManager.getStreamVolume(14);
                    MyLog.i(TAG, "EV751 changedVolume = mAudioManager.getStreamVolume(STREAM_POC_CALL_631) ");
                }
                else
                {
                    newVolume = mAudioManager.getStreamVolume(16);
                }
            }
            else if (null != audioDevicesManager &&
                    audioDevicesManager.isHeadsetOrBluetoothOn())
            {
                mAudioManager.setStreamVolume(6, curentVolume,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                newVolume = mAudioManager.getStreamVolume(6);
            }
            else
            {
                mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, curentVolume,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                newVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            }
            MyLog.i(TAG, "changed acquire volume is " + newVolume);
        }

        // For POC types, on non-TD terminals, reads the current volume of the active stream and
        // writes it back unchanged; on TD terminals no volume is touched and newVolume stays 0 in
        // the log.
        if (isPocStream(callinfo.type))
        {
            int newVolume = 0;
            if (DeviceInfo.isTDTerminal())
            {
                String model = DeviceInfo.MODEL;
                if (model.equals("EP631S") ||
                    model.equals("EV751") ||
                    DeviceInfo.isEP_720MODLE() ||
                    DeviceInfo.isSIRIUS_MODLE() ||
                    model.equals("ALKAID"))
                {
                    MyLog.i(TAG, "EV751 changedVolume = mAudioManager.getStreamVolume(STREAM_POC_CALL_631) ");
                }
            }
            else if (null != audioDevicesManager &&
                    audioDevicesManager.isHeadsetOrBluetoothOn())
            {
                curentVolume = mAudioManager.getStreamVolume(6);
                mAudioManager.setStreamVolume(6, curentVolume,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                newVolume = mAudioManager.getStreamVolume(6);
            }
            else
            {
                curentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, curentVolume,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                newVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            }
            MyLog.i(TAG, "Poc current acquire volume is " + curentVolume);
            MyLog.i(TAG, "Poc changed acquire volume is " + newVolume);
        }
        MyLog.i(TAG, "request audioFocus returns " + iFocusResult);
        return iFocusResult;
    }

    public int acquireAudioFocusOnly(AudioService.AudioCallInfo callinfo, boolean isRing, boolean isSecRing, int mode)
    {
        // Picks the stream and focus gain the same way as acquireAudioFocus but leaves mode,
        // routing, volume and platform call state alone.
        MyLog.i(TAG, "acquireAudioFocusOnly, sid:" + callinfo.sid);

        if (null == mAudioManager)
        {
            MyLog.i(TAG, "mAudioManager is null");
            return 0;
        }

        int iFocusResult = 0;

        int streamType;
        int focuse;
        if (isSecRing)
        {
            streamType = TDConflictManager.requestRingtoneStream();
            focuse = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
        }
        else
        {
            streamType = getAudioFocusStreamType(callinfo, isRing);
            focuse = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
        }

        MyLog.i(TAG, "acquireAudioFocusOnly audio focus streamType=" + streamType + "; audioFocusType=" + focuse);
        iFocusResult = mAudioManager.requestAudioFocus(mOnFocusListener,
                streamType, focuse);

        return iFocusResult;
    }

    /**
     * Ringing calls map through AudioStrategyUtils.getDefaultStreamType: incoming by ringer mode
     * (silent 100, vibrate 101, normal 102), outgoing by type (4 gives 200, 1 gives 201, others
     * 202). Connected calls pick the voice call stream for types 1 and 4. For 5, 9 and 10 the
     * stream is chosen by terminal and routing, and any other type uses the music stream. It
     * returns -1 for an unknown ringer mode or direction.
     */
    private int getAudioFocusStreamType(AudioService.AudioCallInfo info, boolean isRing) {
        int streamType;

        if (isRing) {
            // Uses mAudioManager without a null check; both callers return early when it is null.
            if (0 == info.direction) {
                int ringerMode = mAudioManager.getRingerMode();
                MyLog.i(TAG, "getAudioFocusStreamType RingerMode: " + ringerMode);
                switch (ringerMode) {
                    case AudioManager.RINGER_MODE_SILENT: {
                        streamType = AudioStrategyUtils.getDefaultStreamType(100);
                    }
                    break;
                    case AudioManager.RINGER_MODE_VIBRATE: {
                        streamType = AudioStrategyUtils.getDefaultStreamType(101);
                    }
                    break;
                    case AudioManager.RINGER_MODE_NORMAL: {
                        streamType = AudioStrategyUtils.getDefaultStreamType(102);
                    }
                    break;
                    default: {
                        MyLog.i(TAG, "getAudioFocusStreamType unknow RingerMode");
                        // Returns at once; -1 goes back to the caller as the stream type.
                        return -1;
                    }
                }
            } else if (1 == info.direction) {
                switch(info.type) {
                    case 4: {
                        streamType = AudioStrategyUtils.getDefaultStreamType(200);
                        break;
                    }
                    case 1: {
                        streamType = AudioStrategyUtils.getDefaultStreamType(201);
                        break;
                    }
                    default: {
                        streamType = AudioStrategyUtils.getDefaultStreamType(202);
                        break;
                    }
                }
            } else {
                MyLog.i(TAG, "getAudioFocusStreamType unknow direction");
                return -1;
            }
        } else {
            switch (info.type) {
                case 4: {
                    streamType = AudioManager.STREAM_VOICE_CALL;
                    break;
                    }
                case 1: {
                    streamType = AudioManager.STREAM_VOICE_CALL;
                    break;
                    }
                // On TD terminals the model list picks 14 or 16; elsewhere 6 is used while a
                // headset or Bluetooth is on, and the voice call stream otherwise.
                case 5:
                case 9: {
                    if (DeviceInfo.isTDTerminal())
                    {
                        String model = DeviceInfo.MODEL;
                        if (model.equals("EP631S") ||
                            model.equals("EV751") ||
                            DeviceInfo.isEP_720MODLE() ||
                            DeviceInfo.isSIRIUS_MODLE() ||
                            model.equals("ALKAID"))
                        {
                            streamType = 14;
                            MyLog.i(TAG, " POC_CALL StreamType = 14");
                        }
                        else
                        {
                            streamType = 16;
                        }
                    }
                    else
                    {
                        if (null != mAudioDevicesManager &&
                            mAudioDevicesManager.isHeadsetOrBluetoothOn())
                        {
                            streamType = 6;
                        }
                        else
                        {
                            streamType = AudioManager.STREAM_VOICE_CALL;
                        }
                        MyLog.i(TAG, " POC_CALL public StreamType =" + streamType);
                    }
                    break;
                }
                // Type 10 uses the same terminal and routing selection as the POC types, so focus
                // and the volume code in acquire and abandon point at the same stream.
                case 10: {
                    if (DeviceInfo.isTDTerminal())
                    {
                        String model = DeviceInfo.MODEL;
                        if (model.equals("EP631S") ||
                            model.equals("EV751") ||
                            DeviceInfo.isEP_720MODLE() ||
                            DeviceInfo.isSIRIUS_MODLE() ||
                            model.equals("ALKAID"))
                        {
                            streamType = 14;
                            MyLog.i(TAG, " HALF_DUPLEX_CALL StreamType = 14");
                        }
                        else
                        {
                            streamType = 16;
                        }
                    }
                    else
                    {
                        if (null != mAudioDevicesManager &&
                            mAudioDevicesManager.isHeadsetOrBluetoothOn())
                        {
                            streamType = 6;
                        }
                        else
                        {
                            streamType = AudioManager.STREAM_VOICE_CALL;
                        }
                        MyLog.i(TAG, " HALF_DUPLEX_CALL public StreamType =" + streamType);
                    }
                    break;
                }
                // Any type not listed, such as 11, falls back to the music stream.
                default: {
                    streamType = AudioManager.STREAM_MUSIC;
                    break;
                }
            }
        }

        return streamType;
    }

    public int abandonAudioFocus(AudioService.AudioCallInfo callinfo, boolean sessionTerminated)
    {
        // Returns 0 without giving up focus when either the AudioManager or the devices manager is
        // missing; callinfo must not be null because it is logged first.
        MyLog.i(TAG, "abandonAudioFocus , sid:" + callinfo.sid);

        if (null == mAudioManager)
        {
            MyLog.i(TAG, "mAudioManager is null");
            return 0;
        }

        AudioDevicesManager audioDevicesManager = getAudioDevicesManager();
        if (audioDevicesManager == null)
        {
            MyLog.i(TAG, "abandonAudioFocus audioDevicesManager is null");
            return 0;
        }

        // 获取当前“通话音量”
        int curentVolume = 0;
        int newVolume = 0;
        // The volume is read before detection stops and the mode goes to normal, so the POC branch
        // below can write the same level back onto the stream after routing changes.
        if (isPocStream(callinfo.type) || 10 == callinfo.type)
        {
            if (DeviceInfo.isTDTerminal())
            {
                String model = DeviceInfo.MODEL;
                if (model.equals("EP631S") ||
                    model.equals("EV751") ||
                    DeviceInfo.isEP_720MODLE() ||
                    DeviceInfo.isSIRIUS_MODLE() ||
                    model.equals("ALKAID"))
                {
                    curentVolume = mAudioManager.getStreamVolume(14);
                }
                else
                {
                    curentVolume = mAudioManager.getStreamVolume(16);
                }
            }
            else
            {
                if (null != mAudioDevicesManager &&
                    mAudioDevicesManager.isHeadsetOrBluetoothOn())
                {
                    curentVolume = mAudioManager.getStreamVolume(6);
                }
                else
                {
                    curentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                }
            }
            MyLog.i(TAG, "current release volume is " + curentVolume);
        }

        int curMode = mAudioManager.getMode();
        MyLog.i(TAG, "abandonAudioFocus getMode:" + curMode);
        // Non-V3 platforms stop detection with the two-argument form. V3 platforms stop it first
        // and then may wait for Bluetooth SCO before telling the platform the call is idle.
        if (!PlatformInfo.isTDTerminal_V3())
        {
            MyLog.i(TAG, "abandonAudioFocus not v3");
            // On non-V3 Altania terminals, audio calls push idle state 6 to the platform only with
            // Bluetooth on, and to the devices manager always, before detection stops and without
            // waiting for SCO.
            if (PlatformInfo.isAltaniaTerminal() && 4 == callinfo.type)
            {
                if (null != mAudioDevicesManager &&
                    mAudioDevicesManager.isBluetoothOn(callinfo.type))
                {
                    mAudioDevicesManager.setTDState2Platform(6, "");

                }
                if (null != mAudioDevicesManager)
                {
                    mAudioDevicesManager.setmCurrentPhoneState(6, "");
                }
            }
            audioDevicesManager.stopDetection(sessionTerminated, true);
        }
        else
        {
            audioDevicesManager.stopDetection(sessionTerminated);

            // Polls SCO every 50 ms for at most 500 ms; if SCO stays on, the loop gives up after
            // about ten waits and still sends idle state 6.
            if (4 == callinfo.type &&
                    mAudioDevicesManager.isBluetoothon() &&
                    DeviceInfo.isTDTerminal())
            {
                long timer_open = SystemClock.elapsedRealtime();
                // wait for BluetoothSco close when call will be hanguped
                while (isBluetoothScoOn() && SystemClock.elapsedRealtime() -
                        timer_open < 500)
                {
                    MyLog.i(TAG, "MSG_HANGUP waiting for BluetoothSco close");
                    try
                    {
                        // Object.wait needs the monitor of this instance. The wait releases it, so
                        // the synchronized ring and setMode methods can run while the loop sleeps.
                        synchronized (this)
                        {
                            this.wait(50);
                        }
                    }
                    catch (java.lang.InterruptedException e)
                    {
                        MyLog.i(TAG, "MSG_HANGUP InterruptedException: " +
                                e.getMessage());
                    }
                }
                MyLog.i(TAG, "MSG_HANGUP update CALL_STATE_IDLE to platform");
                audioDevicesManager.setTDState2Platform(6, "");
            }

            // On TD terminals the devices manager records idle state 6 for type 4 calls even when
            // Bluetooth was off.
            if (4 == callinfo.type && DeviceInfo.isTDTerminal())
            {
                MyLog.i(TAG, "set current PhoneState CALL_STATE_IDLE to AudioDevicesManager");
                audioDevicesManager.setmCurrentPhoneState(6, "");
            }
        }

        MyLog.i(TAG, "abandonAudioFocus setMode MODE_NORMAL");
        // The mode goes back to normal before the POC volume restore and before focus is released,
        // so the restore acts on the normal-mode routing.
        setMode(AudioManager.MODE_NORMAL);

        // Non-TD terminals write the level read earlier onto stream 6 or the voice call stream,
        // picked by the current routing. On TD terminals nothing is written and the log shows 0.
        if (isPocStream(callinfo.type))
        {
            if (!DeviceInfo.isTDTerminal())
            {
                if (null != mAudioDevicesManager &&
                    mAudioDevicesManager.isHeadsetOrBluetoothOn())
                {
                    newVolume = curentVolume;

                    mAudioManager.setStreamVolume(
                            6,
                            newVolume,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE
                    );

                    newVolume = mAudioManager.getStreamVolume(6);
                }
                else
                {
                    newVolume = curentVolume;

                    mAudioManager.setStreamVolume(
                            AudioManager.STREAM_VOICE_CALL,
                            newVolume,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE
                    );

                    newVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                }
            }
            MyLog.i(TAG, "changed release volume is " + newVolume);
        }
        // Uses the same listener as the request, so focus held by a listener swapped in between
        // would not be released here.
        int iFocusReturn = mAudioManager.abandonAudioFocus(mOnFocusListener);
        MyLog.i(TAG, "abandonAudioFocus returns " + iFocusReturn);
        return iFocusReturn;
    }

    /**
     * 设置紧急POC呼叫状态
     *
     * @param flag
     */
    public void setEmergencyPOCCallWhenListen(boolean flag)
    {
        // Forwards the flag to the devices manager; with no manager it only logs.
        AudioDevicesManager audioDevicesManager = getAudioDevicesManager();
        if (audioDevicesManager == null)
        {
            MyLog.e(TAG, "setEmergencyPOCCallWhenListen error: audioDevicesManager is null");
            return;
        }

        audioDevicesManager.setEmergencyPOCCallWhenListen(flag);
    }

    public synchronized void playSecIncomingRing()
    {
        MyLog.i(TAG, "playSecIncomingRing");

        // A stream id other than -1 means the ringback is already looping, so a second call only
        // logs; stopIncomingRing must run before it can start again.
        if (mSoundPoolStreamId != -1)
        {
            MyLog.i(TAG, "playSecIncomingRing, streamId is not null: " + mSoundPoolStreamId);
            return;
        }

        // TD terminals ignore the voice mode switch; other terminals play only while it is open,
        // and it counts as open when unset.
        if (DeviceInfo.isTDTerminal() || isSwitchOpen(mVoiceModeSwitchUri))
        {
            if (mSoundPoolId > 0)
            {
                // Left and right volume 1, priority 0, loop -1 (endless) and normal rate, so the
                // ringback plays until stopIncomingRing stops it.
                mSoundPoolStreamId = mSoundPool.play(
                        mSoundPoolId,
                        1,
                        1,
                        0,
                        -1,
                        1.0f
                );
            }
            MyLog.i(TAG, "playSecIncomingRing, streamId:" + mSoundPoolStreamId);
        }
        else
        {
            MyLog.i(TAG, "Voice Mode Switch is close , donot play incoming ring");
        }
    }

    public synchronized void playIncomingRing()
    {
        if (null == mAudioManager)
        {
            MyLog.e(TAG, "playIncomingRing mAudioManager is null");
            return;
        }

        // The ringer mode picks the alerts: silent may use the notification sound through a
        // headset or Bluetooth or else vibrate, vibrate mode may add that sound, and normal mode
        // vibrates as set and plays the default ringtone.
        int ringerMode = mAudioManager.getRingerMode();
        MyLog.i(TAG, "playIncomingRing RingerMode: " + ringerMode);

        // 0延迟开始振动，1000ms振动时长，1000ms停止时长
        long[] pattern = {0, 1000, 1000};
        AudioDevicesManager audioDevicesManager = getAudioDevicesManager();
        switch (ringerMode)
        {
            case AudioManager.RINGER_MODE_SILENT:
                // In silent mode the notification sound plays on the ring stream only while a
                // headset or Bluetooth is on.
                if (audioDevicesManager != null &&
                    audioDevicesManager.isHeadsetOrBluetoothOn())
                {
                    mRingTone = RingtoneManager.getRingtone(
                            RuntimeEnv.appContext,
                            Settings.System.DEFAULT_NOTIFICATION_URI
                    );
                    if (null != mRingTone)
                    {
                        mRingTone.setStreamType(AudioManager.STREAM_RING);
                        mRingTone.play();
                    }
                    else
                    {
                        MyLog.e(TAG, "playIncomingRing can not get ringtong");
                    }
                }
                else
                {
                    MyLog.i(TAG, "ringer mode slient and no Headset Or Bluetooth");

                    // With no headset or Bluetooth, only non-TD terminals with the vibration
                    // switch open vibrate; TD terminals stay fully silent here.
                    if (!DeviceInfo.isTDTerminal() && isSwitchOpen(mVibrationModeSwitchUri))
                    {
                        MyLog.i(TAG, "Vibration Mode Switch is open , vibration");
                        if (null != mVibrator)
                        {
                            mVibrator.vibrate(pattern, 1);
                        }
                        else
                        {
                            MyLog.e(TAG, "playIncomingRing mVibrator is null");
                        }
                    }
                    else
                    {
                        MyLog.i(TAG, "ringer mode slient , no ring no vibration");
                    }
                }

                break;

            // Vibrates on TD terminals, or elsewhere when the vibration switch is open. With no
            // vibrator it returns before the headset ringtone step, so nothing plays at all.
            case AudioManager.RINGER_MODE_VIBRATE:
                //play vibrate
                if (null != mVibrator)
                {
                    if (DeviceInfo.isTDTerminal() || isSwitchOpen(mVibrationModeSwitchUri))
                    {
                        mVibrator.vibrate(pattern, 1);
                    }
                    else
                    {
                        MyLog.i(TAG, "Vibration Mode Switch is open , donot ring");
                    }
                }
                else
                {
                    MyLog.w(TAG, "playIncomingRing mVibrator is null");
                    return;
                }
                //if headset Or Bluetooth is Set,play voice Ring Tone
                if (audioDevicesManager != null &&
                    audioDevicesManager.isHeadsetOrBluetoothOn())
                {
                    mRingTone = RingtoneManager.getRingtone(
                            RuntimeEnv.appContext,
                            Settings.System.DEFAULT_NOTIFICATION_URI
                    );
                    if (null != mRingTone)
                    {
                        mRingTone.setStreamType(AudioManager.STREAM_RING);
                        mRingTone.play();
                    }
                    else
                    {
                        MyLog.e(TAG, "playIncomingRing can not get ringtong");
                    }
                }
                else
                {
                    MyLog.i(TAG, "Headset and bluetooth is not set, will not play ringTone");
                }

                break;

            case AudioManager.RINGER_MODE_NORMAL:
                //play vibrate
                if (null != mVibrator)
                {
                    if (DeviceInfo.isTDTerminal())
                    {
                        if (isVibrateSettingsOn())
                        {
                            MyLog.i(TAG, "Vibration Mode Switch on when ring");
                            mVibrator.vibrate(pattern, 1);
                        }
                        else
                        {
                            MyLog.i(TAG, "Vibration Mode Switch off, no vibrate");
                        }
                    }
                    else
                    {
                        if (isSwitchOpen(mVibrationModeSwitchUri))
                        {
                            mVibrator.vibrate(pattern, 1);
                        }
                        else
                        {
                            MyLog.i(TAG, "Vibration Mode Switch is open , donot ring");
                        }
                    }
                }
                else
                {
                    MyLog.i(TAG, "playIncomingRing mVibrator is null");
                }

                //play voice ring tone
                if (null != mRingTone)
                {
                    mRingTone.stop();
                }

                mRingTone = RingtoneManager.getRingtone(
                        RuntimeEnv.appContext,
                        Settings.System.DEFAULT_RINGTONE_URI
                );
                if (null != mRingTone)
                {
                    // The default ringtone plays only while the voice mode switch is open, on TD
                    // terminals too, because the outer check does not exempt them.
                    if (isSwitchOpen(mVoiceModeSwitchUri))
                    {
                        if (DeviceInfo.isTDTerminal() || isSwitchOpen(mVoiceModeSwitchUri))
                        {
                            mRingTone.play();
                        }
                        else
                        {
                            MyLog.i(TAG, "Vibration Mode Switch is open , donot ring");
                        }
                    }
                    else
                    {
                        MyLog.e(TAG, "playIncomingRing can not get ringtong or Voice Mode Switch is closed");
                    }
                }
                else
                {
                    MyLog.e(TAG, "playIncomingRing can not get ringtong or Voice Mode Switch is closed");
                }
                break;

            default:
                break;
        }
    }

    public synchronized void stopIncomingRing()
    {
        MyLog.i(TAG, "stopIncomingRing");

        // Each alert is checked against its own state, so calling this with nothing playing only
        // logs. The stream id goes back to -1 so playSecIncomingRing can start again.
        if (null != mRingTone)
        {
            MyLog.i(TAG, "stopIncomingRing RingTone");
            mRingTone.stop();
            mRingTone = null;
        }

        if (null != mVibrator)
        {
            MyLog.i(TAG, "stopIncomingRing vibrator");
            mVibrator.cancel();
        }

        if (mSoundPoolStreamId != -1)
        {
            MyLog.i(TAG, "stopIncomingRing soundpool");
            mSoundPool.stop(mSoundPoolStreamId);
            mSoundPoolStreamId = -1;
        }
    }

    public synchronized void playOutgoingRing()
    {
        MyLog.i(TAG, "playOutgoingRing");

        // MediaPlayer.create returns null when it fails, and then nothing plays and mMediaPlayer
        // stays null for stopOutgoingRing.
        mMediaPlayer = MediaPlayer.create(RuntimeEnv.appContext, mOutgoingRingId);
        if (null != mMediaPlayer)
        {
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        }
    }

    public synchronized void stopOutgoingRing()
    {
        MyLog.i(TAG, "stopOutgoingRing");

        // Releasing and nulling the player means a second stop only logs, and the next
        // playOutgoingRing builds a new one.
        if (null != mMediaPlayer)
        {
            MyLog.i(TAG, "successfully stop outgoing ring");
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void setSpeakerStatus(boolean state)
    {
        // Forwards the speaker state to the devices manager; with no manager it only logs.
        AudioDevicesManager audioDevicesManager = getAudioDevicesManager();
        if (audioDevicesManager == null)
        {
            MyLog.e(TAG, "setSpeakerStatus error: audioDevicesManager is null");
            return;
        }

        audioDevicesManager.setSpeakerStatus(state);
    }

    public synchronized void setMode(int expectMode) {
        MyLog.i(TAG, "setMode start");
        // Skips the call when the mode is already the target. When moving between an AMR mode (5
        // or 6) and another mode that is not normal, it passes through MODE_NORMAL first. For
        // example, from MODE_IN_COMMUNICATION (3) to 6 it sets normal and then 6, while from 13 to
        // 14 it sets 14 directly.
        int oldMode = mAudioManager.getMode();
        if (oldMode == expectMode) {
            MyLog.i(TAG, "setMode, do nothing, expectMode: " + expectMode +
                    ", oldMode = " + oldMode);
            return;
        }
        MyLog.i(TAG, "setMode,getmode, mode: " + expectMode + ", oldMode = " + oldMode);

        if (isNeedSetNormal(oldMode, expectMode)) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            oldMode = AudioManager.MODE_NORMAL;
            MyLog.i(TAG, "setMode AudioManager.MODE_NORMAL");
        }

        // After the pass through normal, oldMode is normal and the target is not, so the target is
        // always applied; without the pass this compares against the mode read at the start.
        if (expectMode != oldMode) {
            mAudioManager.setMode(expectMode);
        }
        MyLog.i(TAG, "setMode finished, mode: " + expectMode);
    }

    public boolean isBluetoothConnected(boolean flag)
    {
        AudioDevicesManager audioDevicesManager = getAudioDevicesManager();
        if (audioDevicesManager == null)
        {
            MyLog.e(TAG, TAG + "------isBluetoothConnected audioDevicesManager is null");
            return false;
        }

        // With flag true, any Bluetooth connection counts. With false, only a Bluetooth connection
        // without a hands-free link counts.
        if (flag)
        {
            return audioDevicesManager.isBluetoothon();
        }
        else
        {
            return audioDevicesManager.isBluetoothon() &&
                    !audioDevicesManager.isBluetoothHandsFreeConnected();
        }
    }

    public boolean isHeadsetConnected()
    {
        AudioDevicesManager audioDevicesManager = getAudioDevicesManager();
        if (audioDevicesManager == null)
        {
            MyLog.e(TAG, TAG + "------isHeadsetConnected audioDevicesManager is null");
            return false;
        }

        return audioDevicesManager.isHeadseton();
    }

    public boolean isBluetoothScoOn()
    {
        if (null == mAudioManager)
        {
            MyLog.e(TAG, TAG + "------isBluetoothScoOn mAudioManager is null");
            return false;
        }
        else
        {
            // Abandon polls this while it waits for SCO to close after a type 4 call.
            return mAudioManager.isBluetoothScoOn();
        }
    }

    private boolean isSwitchOpen(String switchUri)
    {
        MyLog.i(TAG, TAG + "------isSwitchOpen");
        // An empty key counts as closed; a key whose value was never stored counts as open,
        // because the default passed is true.
        if (TextUtils.isEmpty(switchUri))
        {
            MyLog.e(TAG, TAG + "------isSwitchOpen , switchUri is null or empty");
            return false;
        }

        boolean temp_switch = true;
        temp_switch = DataManager.getDefaultManager().getBoolean(switchUri, true);

        MyLog.i(TAG, TAG + "------isSwitchOpen , temp_switch:" + temp_switch);
        return temp_switch;
    }

    private boolean isVibrateSettingsOn()
    {
        // A missing vibrate_when_ringing setting reads as 0, so vibration is off unless the system
        // setting is on.
        int vibrateWhenRinging = Settings.System.getInt(
                RuntimeEnv.appContext.getContentResolver(),
                "vibrate_when_ringing",
                0
        );
        return vibrateWhenRinging != 0;
    }

    private void setCallStatetoPlatformAndSelf(AudioService.AudioCallInfo callinfo, boolean isRing)
    {
        String number = "";
        // A null number becomes an empty string, so the devices manager never gets null; it is
        // logged through Utils.toSafeText.
        if (null == callinfo.number)
        {
            number = "";
        }
        else
        {
            number = callinfo.number;
        }
        MyLog.i(TAG, "step 2 ,setCallStatetoPlatformAndSelf , sid:" + callinfo.sid +
                ",callType:" + callinfo.type + ",isRing:" + isRing + ",direction:" +
                callinfo.direction + ", number:" + Utils.toSafeText(number));

        AudioDevicesManager audioDevicesManager = getAudioDevicesManager();
        if (audioDevicesManager == null)
        {
            MyLog.e(TAG, "setCallStatetoPlatformAndSelf error: audioDevicesManager is null");
            return;
        }

        // call states: 4 incoming, 2 dialing, 7 accepted
        if ((audioDevicesManager.isBluetoothon()) && (callinfo.type == 4))
        {
            if (isRing)
            {
                if (callinfo.direction == 0)
                {
                    audioDevicesManager.setTDState2Platform(4, number);
                }
                else
                {
                    audioDevicesManager.setTDState2Platform(2, number);
                }
            }
            else
            {
                audioDevicesManager.setTDState2Platform(7, number);
            }
        }

        if (4 == callinfo.type)
        {
            MyLog.i(TAG, "set current PhoneState to AudioDevicesManager");

            if (isRing)
            {
                if (callinfo.direction == 0)
                {
                    MyLog.i(TAG, "set current PhoneState INCOMING_CALL to AudioDevicesManager");
                    audioDevicesManager.setmCurrentPhoneState(4, number);
                }
                else
                {
                    MyLog.i(TAG, "set current PhoneState CALL_STATE_DIALING to AudioDevicesManager");
                    audioDevicesManager.setmCurrentPhoneState(2, number);
                }
            }
            else
            {
                MyLog.i(TAG, "set current PhoneState CALL_STATE_ACCEPTED to AudioDevicesManager");
                audioDevicesManager.setmCurrentPhoneState(7, number);
            }
        }
    }

    /**
     * flagMode: the flag 32 marks AMR over PDCP,
     * the other bits are the real mode.
     */
    private void setModeToAudioManager(AudioService.AudioCallInfo callInfo, boolean isRing, boolean isSecRing, int flagMode)
    {
        if (callInfo == null)
        {
            MyLog.e(TAG, "setModeToAudioManager error: callInfo is null");
            return;
        }

        // Reads the call through getters here, while other methods read the fields directly.
        int sid = callInfo.getSid();
        int callType = callInfo.getType();
        int direction = callInfo.getDirection();
        MyLog.i(TAG, "step3 , setModeToAudioManager , sid:" + sid + ",callType:" + callType +
                ",isRing:" + isRing + ",flagMode = " + flagMode);
        // Example: flagMode 46 is 32 plus 14, so isAMRWBCall is true and mode is 14; on a TD
        // terminal that POC speaking case then sets mode 6.
        boolean isAMRWBCall = BitUtils.hasFlag(flagMode, 32);
        int mode = BitUtils.removeFlag(flagMode, 32);
        // Mode 4 stands for the AMR target of point-to-point calls; the PTP branches use it in
        // place of MODE_IN_COMMUNICATION when the AMR flag is set.
        int targetAMRMode = 4;

        if (isRing)
        {
            // A second ring keeps the current mode so the call already under way is not disturbed.
            if (isSecRing)
            {
                MyLog.i(TAG, "isSecRing, no need to setMode MODE_NORMAL");
            }
            else if (isOutGoingCall(direction) && isPtpCall(callType))
            {
                MyLog.i(TAG, "setModetoAudioManager isRing PtpCall setMode AudioManager.MODE_NORMAL first");
                // An outgoing point-to-point call that is ringing always passes through
                // MODE_NORMAL first, then enters the AMR mode or MODE_IN_COMMUNICATION, whatever
                // mode it started in.
                setMode(AudioManager.MODE_NORMAL);

                MyLog.i(TAG, "acquireAudioFocus [AudioManager_setMode] mode: " + mode);
                setMode(isAMRWBCall ? targetAMRMode : AudioManager.MODE_IN_COMMUNICATION);
            }
            else if (isInComingCall(direction) && isAudioCall(callType))
            {
                MyLog.i(TAG, "incoming call setMode MODE_RINGTONE");
                // An incoming type 4 call that is ringing uses MODE_RINGTONE; every other ringing
                // case below uses normal mode.
                setMode(AudioManager.MODE_RINGTONE);
            }
            else
            {
                MyLog.i(TAG, "setMode MODE_NORMAL");
                setMode(AudioManager.MODE_NORMAL);
            }
        }
        else if (isPtpCall(callType))
        {
            MyLog.i(TAG, "setMode MODE_IN_COMMUNICATION");

            // A connected point-to-point call changes mode only when it is in neither
            // MODE_IN_COMMUNICATION nor mode 4. V3 platforms pass through normal first.
            int currMode = mAudioManager.getMode();
            if (currMode != AudioManager.MODE_IN_COMMUNICATION && currMode != targetAMRMode)
            {
                if (PlatformInfo.isTDTerminal_V3())
                {
                    setMode(AudioManager.MODE_NORMAL);
                }
                MyLog.i(TAG, "setMode MODE_NORMAL begin MODE_IN_COMMUNICATION");
                setMode(isAMRWBCall ? targetAMRMode : AudioManager.MODE_IN_COMMUNICATION);
            }
        }
        else if (!isPocStream(callType) && callType != 10)
        {
            MyLog.i(TAG, "setMode MODE_NORMAL");
            setMode(AudioManager.MODE_NORMAL);
        }
        else if (DeviceInfo.isTDTerminal())
        {
            // POC and half duplex calls: 16/14 speaking, 15/13 listening
            int currMode = mAudioManager.getMode();
            // Example: a listening request of 15 with the AMR flag sets 5, and without it sets 13;
            // modes outside 13 to 16 are set as given.
            if (mode == 16 || mode == 14)
            {
                MyLog.i(TAG, "TDTerminal, currMode= " + currMode + ", mode= " + mode +
                        ". setMode TAPP_AUDIO_MODE_POC_SPEAKING=14");
                int willMode = isAMRWBCall ? 6 : 14;
                setMode(willMode);
            }
            else if (mode == 15 || mode == 13)
            {
                MyLog.i(TAG, "TDTerminal, currMode= " + currMode + ", mode= " + mode +
                        ". setMode TAPP_AUDIO_MODE_POC_LISTENING=13");
                int willMode = isAMRWBCall ? 5 : 13;
                setMode(willMode);
            }
            else
            {
                MyLog.i(TAG, "TDTerminal, currMode= " + currMode + ", mode= " + mode + ",setMode(mode)");
                setMode(mode);
            }
        }
        else
        {
            // On non-TD terminals with a headset or Bluetooth on, MODE_IN_COMMUNICATION is entered
            // through normal only when not already in it. Without those devices, setMode is called
            // directly and skips the change when the mode already matches.
            if (mAudioDevicesManager != null &&
                mAudioDevicesManager.isHeadsetOrBluetoothOn())
            {
                int currentMode = mAudioManager.getMode();
                if (currentMode != AudioManager.MODE_IN_COMMUNICATION)
                {
                    setMode(AudioManager.MODE_NORMAL);
                    MyLog.i(TAG, "POC_CALL, public device setMode MODE_IN_COMMUNICATION");
                    setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
            }
            else
            {
                MyLog.i(TAG, "POC_CALL, public device setMode MODE_IN_COMMUNICATION");
                setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        }
    }

    /**
     * Returns the manager built in the constructor, so the null checks in callers only guard
     * against an object whose construction did not finish.
     */
    public AudioDevicesManager getAudioDevicesManager()
    {
        return mAudioDevicesManager;
    }

    // modes 5 and 6 are the AMR over PDCP modes
    private boolean isNeedSetNormal(int curr, int will) {
        // Needs both modes to be other than normal and only one of them to be 5 or 6. For example,
        // from 5 to 13 gives true, while 5 to 6 or 13 to 14 gives false.
        boolean isNeedSetNormal = false;
        if (curr != AudioManager.MODE_NORMAL && will != AudioManager.MODE_NORMAL) {
            boolean isCurAMR = curr == 5 || curr == 6;
            boolean isWillAMR = will == 5 || will == 6;
            isNeedSetNormal = isCurAMR != isWillAMR;
        }
        return isNeedSetNormal;
    }
}
