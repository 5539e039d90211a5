/*
 * Routes call audio between the earpiece, loudspeaker, wired headset and Bluetooth SCO, keeping
 * routing choices per audio session id (sid). startDetection records a sid's speaker and Bluetooth
 * preferences and applies them. setSpeakerStatus applies the user's speaker choice and flips SCO
 * to match. HeadsetDetectReceiver re-routes on wired-plug and Bluetooth headset broadcasts, and
 * stopDetection turns speaker and SCO off. All of these share currentSid, streamType, mCallType
 * and taskOngoing, so startDetection must run before the others act. A Handler runs delayed SCO
 * openings.
 */
package lte.trunk.tapp.platform.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.bluetooth.BluetoothManagerEx;
import lte.trunk.common.ability.TappAbility;
import lte.trunk.tapp.platform.audio.utils.PlatformInfo;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

public class AudioDevicesManager {
    public static final long CALL_CLOSE_SLEEP = 50L;
    public static final long CALL_CLOSE_TIMEOUT = 500L;
    /**
     * Phone states stored by setmCurrentPhoneState and translated by setTDState2Platform, which
     * has dedicated branches only for IDLE, DIALING, INCOMING and ACCEPTED.
     */
    public static final int CALL_STATE_ACTIVE = 0;
    public static final int CALL_STATE_IDLE = 6;
    public static final int CALL_STATE_DIALING = 2;
    public static final int CALL_STATE_INCOMING = 4;
    public static final int CALL_STATE_ACCEPTED = 7;
    private String TAG = "TAppAudioService";

    /**
     * Message value : open bluetooth
     */
    private static final int OPEN_BLUETOOTH = 101;
    /**
     * Posted by setBluetoothSco for an emergency call on platforms needing a delay; handled by
     * setBluetoothOn without waiting for SCO.
     */
    private static final int SET_BLUETOOTH = 102;
    /* 打开蓝牙的延时处理时长 */
    private static final int OPEN_BLUETOOTH_DELAY_TIME = 2000;
    /**
     * Short 200 ms delay for the emergency path, compared with the 2000 ms used after a Bluetooth
     * headset connects.
     */
    private static final int SET_BLUETOOTH_DELAY_TIME = 200;

    /**
     * While this stays STREAM_MUSIC, the receiver ignores plug and connection broadcasts;
     * startDetection replaces it with the call's stream.
     */
    private int streamType = AudioManager.STREAM_MUSIC;
    /**
     * Chooses between startBluetoothSco and connectAudio/disconnectAudio on some platforms; type 4
     * takes the connectAudio path there.
     */
    private int mCallType = 4; // default VOIP

    private Context mContext = null;

    /**
     * Gates setSpeakerStatus and the broadcast receiver; set at the end of startDetection and
     * cleared first in stopDetection.
     */
    private boolean taskOngoing = false; // if in call status the value will be true

    private HeadsetDetectReceiver mHeadsetReceiver = null;

    private AudioManager mAudioManager = null;

    /**
     * -1 means no session; map writes in openBluetoothOn and setSpeakerStatus are skipped while it
     * is -1.
     */
    private int currentSid = -1;

    /**
     * save speaker statue for the sid
     */
    private ConcurrentHashMap<Integer, Boolean> isSpeakerOutput = null;

    /**
     * Speaker status set by the user, saved for the sid.
     */
    private final ConcurrentHashMap<Integer, Boolean>
            isSpeakerOutputUserSet = new ConcurrentHashMap<Integer, Boolean>();

    /**
     * Per-sid flag for whether Bluetooth may carry audio: seeded true on a sid's first
     * startDetection, set false on wired plug-in or Bluetooth disconnect, and true again on
     * unplug.
     */
    private ConcurrentHashMap<Integer, Boolean> isBluetoothOutput = null;

    private AudioStreamManager.IStreamManagerCallback mCallback = null;

    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothHeadset mBluetoothHeadset = null;

    /**
     * A sid's presence as a key means SCO is considered on for it; setBluetoothSco compares this
     * with the requested state and skips redundant calls.
     */
    private ConcurrentHashMap<Integer, Boolean> isBluetoothScoon = null;

    private String mCurrentPhoneNumber;

    /* EP631S发起紧急呼叫时的标记位 */
    private boolean bFlag = false;

    /**
     * Holds the manager weakly, so queued delayed messages do not keep it reachable; messages
     * arriving after collection are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AudioDevicesManager> weakReference;

        MyHandler(AudioDevicesManager outer) {
            this.weakReference = new WeakReference<AudioDevicesManager>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioDevicesManager outer = this.weakReference.get();
            if (outer == null) {
                return;
            }
            outer.handleMessage(msg);
        }
    }

    /**
     * The no-argument Handler constructor binds to the constructing thread's Looper, so the
     * manager must be created on a thread that has one.
     */
    private final Handler mHandler = new MyHandler(this);

    /**
     * Replayed to the Bluetooth platform when a headset connects on TD terminals, so a
     * late-connecting headset learns the ongoing call state.
     */
    private int mCurrentPhoneState = AudioDevicesManager.CALL_STATE_IDLE;

    public AudioDevicesManager(AudioStreamManager.IStreamManagerCallback callback, Context context) {
        super();

        this.mContext = context;
        this.mCallback = callback;
        if (null == mContext) {
            MyLog.e(TAG, "context is null");
            return;
        }

        this.mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        this.isSpeakerOutput = new ConcurrentHashMap<Integer, Boolean>();

        this.isBluetoothOutput = new ConcurrentHashMap<Integer, Boolean>();

        this.isBluetoothScoon = new ConcurrentHashMap<Integer, Boolean>();

        // get the bluetooth headset profile proxy
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null != mBluetoothAdapter) {
            // The headset proxy arrives asynchronously. Until onServiceConnected runs,
            // mBluetoothHeadset is null and isBluetoothHandsFreeConnected reports false.
            mBluetoothAdapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
                 @Override
                 public void onServiceDisconnected(int profile) {
                     MyLog.i(TAG, "onServiceDisconnected");
                     mBluetoothHeadset = null;
                 }

                 @Override
                 public void onServiceConnected(int profile,
                                                BluetoothProfile proxy) {
                     MyLog.i(TAG, "onServiceConnected");
                     mBluetoothHeadset = (BluetoothHeadset) proxy;
                 }
            }, BluetoothProfile.HEADSET);
        }

        // Without an AudioManager the receiver is never registered, so no plug or connection
        // broadcasts are handled.
        if (null == mAudioManager) {
            MyLog.i(TAG, "mAudioManager is null");
            return;
        }

        mHeadsetReceiver = new HeadsetDetectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(mHeadsetReceiver, intentFilter);
    }

    private boolean needOpenBluetoothDelay() {
        return PlatformInfo.isTDTerminal_v4();
    }

    /**
     * Runs from OPEN_BLUETOOTH about 2 s after a headset connects, and re-checks eligibility since
     * devices may have changed. It marks Bluetooth preferred and speaker off for the sid, and
     * drops any user speaker override so a later startDetection will not force the speaker.
     */
    private void openBluetoothOn() {
        MyLog.i(TAG, "openBluetoothOn()");

        if (checkBluetoothDeviceForCall(mCallType)) {
            if (-1 != currentSid) {
                isBluetoothOutput.put(currentSid, true);
                isSpeakerOutput.put(currentSid, false);
                isSpeakerOutputUserSet.remove(currentSid);
            }
            setInnerSpeakerStatus(false);
            setBluetoothSco(true);
        }
    }

    private void setBluetoothOn() {
        setBluetoothOn(false);
    }

    /**
     * Call types 5 and 9 take the connectAudio/disconnectAudio path on enterprise terminals.
     */
    private boolean isPocCall(int callType) {
        return (5 == callType || 9 == callType);
    }

    /**
     * Opens SCO through one of three platform paths: enterprise PoC uses connectAudio, two
     * platform variants pick by call type, and any other terminal starts SCO and sets it on. The
     * state is recorded for currentSid even if waiting is skipped or times out.
     */
    private void setBluetoothOn(boolean wait) {
        MyLog.i(TAG, "setBluetoothOn wait:" + wait);
        if (TappAbility.isEnterpriseTerminal() && isPocCall(mCallType)) {
            MyLog.i(TAG, "setBluetoothOn, use connectAudio for poc call");
            BluetoothManagerEx.getDefault().connectAudio();
        } else if (PlatformInfo.isTDTerminal_AndroidO()
                || PlatformInfo.isV4AndAndroidM()) {
            if (mCallType != 4) {
                MyLog.i(TAG, "setBluetoothOn, emui8.0 use start set BluetoothSco");
                mAudioManager.startBluetoothSco();
            } else {
                MyLog.i(TAG, "setBluetoothOn, emui8.0 use connectAudio for voip");
                BluetoothManagerEx.getDefault().connectAudio();
            }
        }
        else
        {
            mAudioManager.startBluetoothSco();

            mAudioManager.setBluetoothScoOn(true);
            MyLog.i(TAG, "setBluetoothScoOn(true) for v3 and pub");
        }

        if (wait) {
            waitForBluetoothConnect(true);
        }

        isBluetoothScoon.put(currentSid, true);
    }

    /**
     * Polls isBluetoothScoOn every 100 ms for up to 4000 ms until it equals on. If SCO turns on
     * after about 350 ms, roughly four waits happen before the break. It returns at once on the
     * main looper so the UI thread is never blocked.
     */
    private void waitForBluetoothConnect(boolean on) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            MyLog.w(TAG, "no wait bluetooth sco in main loop");
            return;
        }
        MyLog.i(TAG, "enter waitForBluetoothConnect(" + on);
        long temp_current_time = SystemClock.elapsedRealtime();
        long max_waiting_time = 4000;
        while (SystemClock.elapsedRealtime() - temp_current_time < max_waiting_time) {
            if (on != mAudioManager.isBluetoothScoOn()) {
                // bt sco still not on or off
                MyLog.i(TAG, "waitForBluetoothConnect wait 100ms");
                // Object.wait requires holding this monitor, otherwise it throws
                // IllegalMonitorStateException. An interrupt is only logged, and polling continues
                // until the deadline.
                synchronized (this) {
                    try {
                        wait(100);
                    } catch (InterruptedException e) {
                        MyLog.i(TAG, "InterruptedException , wait is interrupted");
                    }
                }

            } else {
                // bt sco on or off succeed
                MyLog.i(TAG, "waitForBluetoothConnect succeed. ScoOn=" + on);
                break;
            }
        }
        MyLog.i(TAG, "dbg setBluetoothOn, emui8.0 use connectAudio , done");
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
        case OPEN_BLUETOOTH:
            openBluetoothOn();
            break;
        case SET_BLUETOOTH:
            setBluetoothOn();
            break;
        default:
            break;
        }
    }

    /**
     * Sets stream, call type and sid. A new sid is seeded with speakerDefault and Bluetooth
     * allowed, while a known sid keeps its earlier choices. With a headset or eligible Bluetooth
     * present, the speaker stays on only if the user explicitly turned it on. For example,
     * speakerDefault true and Bluetooth connected, with no user tap, gives speaker off and SCO on.
     */
    void startDetection(int streamType, boolean speakerDefault,
            AudioService.AudioCallInfo callinfo, boolean isRing) {

        MyLog.i(TAG, "startDetection , audioSid:" + callinfo.sid
                + ", speakerDefault:" + speakerDefault);

        this.streamType = streamType;
        mCallType = callinfo.type;
        this.currentSid = callinfo.sid;

        if (isSpeakerOutput.containsKey(callinfo.sid)) {
            MyLog.i(TAG, "already exist speakerStatus, don't need change");
        } else {
            isSpeakerOutput.put(callinfo.sid, speakerDefault);
            isBluetoothOutput.put(callinfo.sid, true);
        }
        if (isStreamNeedHeadsetOrBluetoothOperation()) {
            boolean isBluetoothDevice = isBluetoothon()
                    && checkBluetoothDeviceForCall(callinfo.type);
            boolean isSpeakerSetOn = false;
            boolean isBluetoothSetOn = false;
            // 用户设置扬声器为开
            boolean isSpeakerUserSetOn = false;
            // If a sid's entry is missing, unboxing throws NullPointerException; the flags then
            // stay false and routing proceeds with those defaults.
            try {
                isSpeakerSetOn = isSpeakerOutput.get(callinfo.sid).booleanValue();
                isBluetoothSetOn = isBluetoothOutput.get(callinfo.sid).booleanValue();
                if (isSpeakerOutputUserSet.containsKey(callinfo.sid)) {
                    isSpeakerUserSetOn = isSpeakerOutputUserSet
                            .get(callinfo.sid).booleanValue();
                }
            } catch (NullPointerException exception) {
                MyLog.i(TAG, "isSpeakerOutput.get(currentSid) null point");
            }

            if (isHeadseton() || isBluetoothDevice) {
                // use forcespeaker
                if (isSpeakerUserSetOn && isSpeakerSetOn) {
                    MyLog.i(TAG, "force speaker on. ignore headset&bluetooth");
                    setInnerSpeakerStatus(true);
                } else {
                    MyLog.i(TAG, "use headset or bluetooth");
                    setInnerSpeakerStatus(false);

                    if (isBluetoothDevice && isBluetoothSetOn) {
                        setBluetoothSco(true, callinfo, false, true);
                    }
                }
            } else {
                // For PoC streams on that platform the speaker is left as it is rather than forced
                // to the stored preference.
                if (AudioStreamManager.isPocStream(callinfo.type) && PlatformInfo.isAltaniaTerminal()) {
                    MyLog.i(TAG, "No need to set speaker for poc TD platform");
                } else {
                    MyLog.i(TAG, "no headset or bluetooth");
                    setInnerSpeakerStatus(isSpeakerSetOn);
                }
            }

        } else {
            // Streams outside call routing get two special cases: SCO opened for an incoming
            // type-4 ring on V3 TD terminals, and SCO closed for a non-ringing direction-0 type-2
            // call when the ringer is silent.
            if (PlatformInfo.isTDTerminal_V3() && callinfo.type == 4
                    && isRing && callinfo.direction == 0
                    && isBluetoothOn(4)) {
                MyLog.i(TAG, "setBluetoothSco true for audio income ring specially");
                setBluetoothSco(true, callinfo, false, true);
            }

            if (callinfo.type == 2 && !isRing
                    && callinfo.direction == 0) {
                if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                    setBluetoothSco(false, callinfo, false, true);
                }
            }
        }

        // Set only after routing is applied, so broadcasts arriving before this point are ignored
        // by the receiver.
        taskOngoing = true;
    }

    /**
     * return if headset or bluetooth is on
     */
    public boolean isHeadsetOrBluetoothOn() {

        // The Bluetooth half only checks that a headset profile is connected, without the
        // call-type device check used elsewhere.
        return isHeadseton() || isBluetoothon();
    }

    void stopDetection(boolean deleteSid) {
        stopDetection(deleteSid, false);
    }

    /**
     * taskOngoing is cleared first so the receiver stops re-routing. SCO is closed before
     * currentSid is reset, so setBluetoothSco removes the right key from isBluetoothScoon.
     * deleteSid drops all stored preferences for the sid.
     */
    void stopDetection(boolean deleteSid, boolean waitSco) {

        taskOngoing = false;

        setInnerSpeakerStatus(false);

        if (isBluetoothon()) {
            setBluetoothSco(false, null, false, waitSco);
        }

        if (deleteSid) {
            MyLog.i(TAG, "remove status , currentSid:" + currentSid);
            isSpeakerOutput.remove(currentSid);
            isSpeakerOutputUserSet.remove(currentSid);
            isBluetoothOutput.remove(currentSid);
            currentSid = -1;
        }

        // remove message for OPEN_BLUETOOTH
        if (mHandler.hasMessages(OPEN_BLUETOOTH)) {
            mHandler.removeMessages(OPEN_BLUETOOTH);
            MyLog.i(TAG, "remove message OPEN_BLUETOOTH");
        } else {
            MyLog.i(TAG, "not contain message OPEN_BLUETOOTH");
        }
    }

    /**
     * EP631S设置EP631S正在发起紧急呼叫时的标记
     * @param flag 为true时证明正在发起紧急呼叫；false时证明不是在发起紧急呼叫
     */
    public void setEmergencyPOCCallWhenListen(boolean flag) {
        MyLog.i(TAG, "[setEmergencyPOCCallWhenListen], flag = " + flag);
        bFlag = flag;
    }

    /**
     * EP631S获取EP631S正在发起紧急呼叫时的标记
     */
    private boolean getEmergencyPOCCallWhenListen() {
        return bFlag;
    }



    /**
     * Handles the user's speaker choice during a call and is ignored when no task is ongoing. It
     * stores the choice as both current and user-set, which lets startDetection honour it over a
     * headset. It switches SCO to the opposite state through the direct speaker-switch path
     * without waiting. Unlike setInnerSpeakerStatus, it does not notify mCallback.
     */
    public void setSpeakerStatus(boolean isSpeakerOn) {
        if (null == mAudioManager) {
            MyLog.i(TAG, "mAudioManager is null");
            return;
        }

        // return if call is already ended
        if (!this.taskOngoing) {
            MyLog.w(TAG, "setSpeakerStatus taskOngoing false!!");
            return;
        }

        mAudioManager.setSpeakerphoneOn(isSpeakerOn);
        if (currentSid != -1) {
            isSpeakerOutput.put(currentSid, isSpeakerOn);
            isSpeakerOutputUserSet.put(currentSid, isSpeakerOn);
        }
        MyLog.i(TAG, "setSpeakerStatus, currentSid:" + currentSid
                + ", setSpeakerStatus, " + isSpeakerOn);

        if (isBluetoothon() && isStreamNeedHeadsetOrBluetoothOperation()
                && checkBluetoothDeviceForCall(mCallType)) {
            setBluetoothSco(!isSpeakerOn, null, true, false);
            MyLog.i(TAG, "setBluetoothSco sco:" + (!isSpeakerOn));
        }
    }

    /**
     * Internal routing change: unlike setSpeakerStatus it stores nothing per sid, but reports the
     * new state through mCallback.
     */
    private void setInnerSpeakerStatus(boolean isSpeakerOn) {
        if (null == mAudioManager) {
            MyLog.i(TAG, "mAudioManager is null");
            return;
        }
        MyLog.i(TAG, "setInnerSpeakerStatus:" + (isSpeakerOn) + " currentSid:"
                + currentSid);
        mAudioManager.setSpeakerphoneOn(isSpeakerOn);
        mCallback.onSpeakerStatusChanged(isSpeakerOn);
    }

    public boolean isHeadseton() {
        boolean ret = false;
        if (null == mAudioManager) {
            MyLog.i(TAG, "mAudioManager is null");
            return ret;
        }
        ret = mAudioManager.isWiredHeadsetOn();
        return ret;
    }

    /**
     * Reads the adapter's headset profile state directly, so it works before the headset proxy has
     * connected.
     */
    public boolean isBluetoothon() {
        boolean ret = false;
        if (null != mBluetoothAdapter) {
            ret = (BluetoothProfile.STATE_CONNECTED == mBluetoothAdapter
                    .getProfileConnectionState(BluetoothProfile.HEADSET));
        }

        return ret;
    }

    public boolean isBluetoothOn(int callType) {
        return isBluetoothon() && checkBluetoothDeviceForCall(callType);
    }

    /**
     * Checks a device named in a broadcast. PoC streams and call type 10 accept any device; other
     * calls reject hand-held devices recognised by isPocHandBluetooth.
     */
    private boolean checkUseBluetoothDevice(String device) {
        int callType = mCallType;

        MyLog.i(TAG, "checkUseBluetoothDevice call type:" + callType);
        return (AudioStreamManager.isPocStream(callType)
                || 10 == callType || !isPocHandBluetooth(device));
    }

    /**
     * Same rule as checkUseBluetoothDevice, but looks at the first device connected through the
     * headset proxy instead of a named device.
     */
    private boolean checkBluetoothDeviceForCall(int callType) {
        MyLog.i(TAG, "checkBluetoothDeviceForCall call type:" + callType);
        return (AudioStreamManager.isPocStream(callType) || 10 == callType
                || !isBluetoothHandsFreeConnected());
    }

    /**
     * Voice-call streams always need routing; system, 16 and 14 only on TD terminals, and 6 only
     * on other terminals.
     */
    private boolean isStreamNeedHeadsetOrBluetoothOperation() {
        boolean isNeed = (streamType == AudioManager.STREAM_VOICE_CALL
                || (streamType == AudioManager.STREAM_SYSTEM && DeviceInfo
                .isTDTerminal())
                || (streamType == 6 && !DeviceInfo
                .isTDTerminal())
                || (streamType == 16 && DeviceInfo
                .isTDTerminal())
                || (streamType == 14 && DeviceInfo
                .isTDTerminal()));
        MyLog.i(TAG, "isStreamNeedHeadsetOrBluetoothOperation: streamType is "
                + streamType + " is need:" + isNeed);
        return isNeed;
    }

    /**
     * Whether the device name belongs to a known PoC hand-held bluetooth device.
     *
     * @param deviceName
     * @return
     */
    private boolean isPocHandBluetooth(String deviceName) {
        if ((deviceName != null)
                && (deviceName.startsWith("DellKing") || deviceName
                .startsWith("BTH-500"))) {
            MyLog.i(TAG, "isBluetoothHandsFreeConnected get hand device");
            return true;
        }
        return false;
    }

    public boolean isBluetoothHandsFreeConnected() {
        if (null != mBluetoothHeadset) {
            List<BluetoothDevice> ConnectedDevices = mBluetoothHeadset
                    .getConnectedDevices();
            if (ConnectedDevices == null || ConnectedDevices.size() == 0) {
                MyLog.i(TAG, "isBluetoothHandsFreeConnected get null device:"
                        + ConnectedDevices);
                return false;
            }
            // only the first connected device is checked
            Iterator<BluetoothDevice> iterator = ConnectedDevices.iterator();
            if (iterator.hasNext()) {
                BluetoothDevice device = iterator.next();
                String name = device.getName();
                if (null != name
                        && (name.startsWith("DellKing") || name
                        .startsWith("BTH-500"))) {
                    MyLog.i(TAG,
                            "isBluetoothHandsFreeConnected get hand device");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the key's presence in isBluetoothScoon for currentSid as the current state and does
     * nothing when it already matches flag. Turning on takes the delayed emergency path, the
     * direct speaker-switch path, or setBluetoothOn. The delayed path records no state itself;
     * setBluetoothOn records it when SET_BLUETOOTH runs. Turning off picks a platform path,
     * optionally waits, then removes the key.
     */
    private void setBluetoothSco(boolean flag, AudioService.AudioCallInfo callinfo, boolean isSwitchSpeaker,
                                 boolean waitScoFinish) {
        boolean isScoon = isBluetoothScoon.containsKey(currentSid);
        MyLog.i(TAG, "setBluetoothSco , currentSid=" + currentSid +
                "; new state is " + flag + "; now state is " + isScoon
                + "; switch speaker:" + isSwitchSpeaker);
        if (null != mAudioManager && flag != isScoon) {
            if (flag) {
                // callinfo is null for every call made without a call record, so those callers
                // never take the delayed emergency path.
                if (callinfo != null && needOpenBluetoothDelay() &&
                        getEmergencyPOCCallWhenListen() && 1 == callinfo.emergency) {
                    
                    MyLog.i(TAG, "EP631S & Emergency POC Call when listen, Need Set Bluetooth delay");
                    mHandler.sendEmptyMessageDelayed(SET_BLUETOOTH, SET_BLUETOOTH_DELAY_TIME);
                } else if (isSwitchSpeaker) {
                    MyLog.i(TAG, "setBluetoothScoOn(true) for switch speaker");
                    mAudioManager.startBluetoothSco();
                    mAudioManager.setBluetoothScoOn(true);
                    isBluetoothScoon.put(currentSid, true);
                } else {
                    setBluetoothOn(waitScoFinish);
                }
            } else {
                if (TappAbility.isEnterpriseTerminal() && isPocCall(mCallType)) {
                    MyLog.i(TAG, "dbg stopBluetoothSco, emui8.0 use disconnectAudioForTmo");
                    BluetoothManagerEx.getDefault().disconnectAudio();
                } else if (PlatformInfo.isTDTerminal_AndroidO() || PlatformInfo.isV4AndAndroidM()) {
                    if (mCallType != 4) {
                        MyLog.i(TAG, "stopBluetoothSco for " + mCallType);
                        mAudioManager.stopBluetoothSco();
                    } else {
                        MyLog.i(TAG, "dbg stopBluetoothSco, emui8.0 use disconnectAudioForTmo");
                        BluetoothManagerEx.getDefault().disconnectAudio();
                        MyLog.i(TAG, "dbg stopBluetoothSco, emui8.0 use disconnectAudioForTmo , done");
                    }
                } else {
                    // On the generic path, setBluetoothScoOn(false) is called only for a speaker
                    // switch; stopBluetoothSco is called in both cases.
                    if (isSwitchSpeaker) {
                        MyLog.i(TAG, "setBluetoothScoOn(false) for switch speacker or not ALKAID");
                        mAudioManager.setBluetoothScoOn(false);
                    } else {
                        MyLog.i(TAG, "no setBluetoothScoOn(false) for ALKAID");
                    }
                    mAudioManager.stopBluetoothSco();
                }

                if (waitScoFinish) {
                    waitForBluetoothConnect(false);
                }

                isBluetoothScoon.remove(currentSid);
            }
            return;
        }
        MyLog.i(TAG, "setBluetoothSco do not need change; return");
    }

    private void setBluetoothSco(boolean flag) {
        MyLog.i(TAG, "setBluetoothSco flag:" + flag);
        setBluetoothSco(flag, null, false, false);
    }

    /**
     * Re-routes audio on wired-headset plug events and Bluetooth headset connection changes, but
     * only while a task is ongoing and the stream is not STREAM_MUSIC.
     */
    private class HeadsetDetectReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (!taskOngoing) {
                MyLog.i(TAG, "not contain business!");
                return;
            }

            String action = intent.getAction();

            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                MyLog.i(TAG, "Intent.ACTION_HEADSET_PLUG");
                if (streamType == AudioManager.STREAM_MUSIC) {
                    MyLog.i(TAG, "videoType is VIDEO_MONITOR, return");
                    return;
                }
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 0);
                    MyLog.i(TAG, "state is " + state);
                    // Plugged in: the wired headset wins, so the speaker goes off, Bluetooth is
                    // disallowed for the sid, and SCO is closed if it applies.
                    if (state == 1) {
                        // set speaker to false no matter what
                        setInnerSpeakerStatus(false);

                        isBluetoothOutput.put(currentSid, false);

                        if (isBluetoothon()
                                && isStreamNeedHeadsetOrBluetoothOperation()
                                && checkBluetoothDeviceForCall(mCallType)) {
                            MyLog.i(TAG,
                                    "isBluetoothon returns true, streamType is "
                                            + streamType);
                            setBluetoothSco(false);
                        }
                    } else if (state == 0) {

                        isBluetoothOutput.put(currentSid, true);

                        if (!isBluetoothon()) {
                            MyLog.i(TAG, "isBluetoothon returns false");
                            if (((Boolean) isSpeakerOutput.get(currentSid)).booleanValue() ) {
                                setInnerSpeakerStatus(true);
                            } else {
                                setInnerSpeakerStatus(false);
                            }
                        } else if (isStreamNeedHeadsetOrBluetoothOperation()
                                && checkBluetoothDeviceForCall(mCallType)) {
                            MyLog.i(
                                    TAG,
                                    "isBluetoothon returns false, streamType is "
                                            + streamType);
                            setBluetoothSco(true);
                        }
                    }
                }
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED
                    .equals(action)) {
                if (streamType == AudioManager.STREAM_MUSIC) {
                    MyLog.i(TAG,
                            "ACTION_CONNECTION_STATE_CHANGED, STREAM_MUSIC, no action");
                    return;
                }
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                        BluetoothHeadset.STATE_DISCONNECTED);
                BluetoothDevice device = (BluetoothDevice) intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                MyLog.i(TAG, "BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED"
                        + ", state is " + state);

                // Connected: hand-held devices are ignored unless the call is PoC or type 10. SCO
                // opening is scheduled for 2000 ms later, and TD terminals replay the current
                // phone state to the platform.
                if (state == BluetoothHeadset.STATE_CONNECTED) {

                    if (null != device
                            && !checkUseBluetoothDevice(device.getName())) {
                        return;
                    }

                    if (isStreamNeedHeadsetOrBluetoothOperation()
                            && checkBluetoothDeviceForCall(mCallType)) {
                        /* 发送打开蓝牙的消息 */
                        // Handle a request to open Bluetooth with delay!
                        MyLog.i(TAG, "delay open bluetooth sco");
                        mHandler.sendEmptyMessageDelayed(OPEN_BLUETOOTH,
                                OPEN_BLUETOOTH_DELAY_TIME);
                    }
                    if (DeviceInfo.isTDTerminal()) {
                        MyLog.i(TAG, "receive boolutooth status change  " + state
                                + " , mCurrentPhoneState:" + mCurrentPhoneState + ", number"
                                + Utils.toSafeText(mCurrentPhoneNumber));
                        switch (mCurrentPhoneState) {
                        case CALL_STATE_INCOMING:
                            setTDState2Platform(CALL_STATE_INCOMING, mCurrentPhoneNumber);
                            break;
                        case CALL_STATE_DIALING:
                            setTDState2Platform(CALL_STATE_DIALING, mCurrentPhoneNumber);
                            break;
                        case CALL_STATE_ACCEPTED:
                            setTDState2Platform(CALL_STATE_ACCEPTED, mCurrentPhoneNumber);
                            break;
                        default:
                            break;
                        }
                    }

                } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                    if (!isHeadseton()) {
                        setInnerSpeakerStatus(isSpeakerOutput.get(currentSid));
                    }

                    if (isStreamNeedHeadsetOrBluetoothOperation()
                            && checkBluetoothDeviceForCall(mCallType)) {
                        isBluetoothOutput.put(currentSid, false);
                        setBluetoothSco(false);
                        if (DeviceInfo.isTDTerminal()) {
                            setTDState2Platform(CALL_STATE_IDLE,"");
                        }
                    }
                }
            }
        }
    }

    /**
     * Tells the Bluetooth platform the call state through phoneStateChanged, and does nothing
     * while a hand-held device is the first connected one. isTDTerminal_AndroidO picks different
     * argument values per state. Unknown states are forwarded unchanged with an empty number.
     */
    public void setTDState2Platform(int phoneState,String num) {
        if (isBluetoothHandsFreeConnected()) {
            MyLog.i(TAG, "isBluetoothHandsFreeConnected = " + isBluetoothHandsFreeConnected());
            return;
        }
        if (phoneState == CALL_STATE_IDLE) {
            MyLog.i(TAG, TAG + "------setTDState2Platform CALL_STATE_IDLE");
            if (PlatformInfo.isTDTerminal_AndroidO()) {
                BluetoothManagerEx.getDefault().phoneStateChanged(0, 0, 6, "",
                        128);
            } else {
                BluetoothManagerEx.getDefault().phoneStateChanged(0, 0, 6, "",
                        0);
            }
        } else if (phoneState == CALL_STATE_ACCEPTED) {
            MyLog.i(TAG, TAG + "------setTDState2Platform CALL_STATE_ACCEPTED");
            if (PlatformInfo.isTDTerminal_AndroidO()) {
                BluetoothManagerEx.getDefault().phoneStateChanged(1, 0, 6, num,
                        128);
            } else {
                BluetoothManagerEx.getDefault().phoneStateChanged(1, 0, 6, num,
                        0);
            }
        } else if (phoneState == CALL_STATE_DIALING) {
            MyLog.i(TAG, TAG + "------setTDState2Platform CALL_STATE_DIALING");
            if (PlatformInfo.isTDTerminal_AndroidO()) {
                BluetoothManagerEx.getDefault().phoneStateChanged(0, 0, 2, num,
                        128);
            } else {
                BluetoothManagerEx.getDefault().phoneStateChanged(1, 0, 6, num,
                        0);
            }
        } else if (phoneState == CALL_STATE_INCOMING) {
            MyLog.i(TAG, TAG + "------setTDState2Platform CALL_STATE_INCOMING");
            if (PlatformInfo.isTDTerminal_AndroidO()) {
                BluetoothManagerEx.getDefault().phoneStateChanged(0, 0, 4, num,
                        129);
            } else {
                BluetoothManagerEx.getDefault().phoneStateChanged(0, 0, 4, num,
                        0);
            }
        } else {
            MyLog.i(TAG, TAG + "------setTDState2Platform not be here, phoneState:" + phoneState);
            BluetoothManagerEx.getDefault().phoneStateChanged(0, 0, phoneState, "", 0);
        }

    }

    /**
     * Only stores the state and number; the platform hears about them later through
     * setTDState2Platform when a Bluetooth headset connects.
     */
    public void setmCurrentPhoneState(int phoneState,String number) {
        MyLog.i(TAG, TAG + "setmCurrentPhoneState:" + phoneState);
        mCurrentPhoneState = phoneState;
        mCurrentPhoneNumber = number;
    }
}
