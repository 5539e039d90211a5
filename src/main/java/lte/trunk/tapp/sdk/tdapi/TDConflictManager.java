/*
 * Wraps the terminal's ConflictManager, which arbitrates which service holds the ring token and
 * the call token, behind int-based methods that reach it only on a TD terminal. requestRing and
 * requestCall build a CallInfo from type, direction and priority and return the manager's verdict.
 * The query methods read the current ConflictInfo, and releaseRing and releaseCall hand a token
 * back. listen registers three TokenStateListener wrappers, one per service type, that turn
 * CallInfo callbacks into plain ints for a single shared TDTokenStateListener kept in mListener.
 * Off TD terminals, or when the manager throws, the token methods return fixed defaults instead of
 * failing.
 */
package lte.trunk.tapp.sdk.tdapi;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.conflict.CallInfo;
import lte.trunk.terminal.conflict.ConflictInfo;
import lte.trunk.terminal.conflict.ConflictManager;
import lte.trunk.terminal.conflict.TokenStateListener;

public class TDConflictManager {

    private static final String TAG = "TDApi";

    // 普通优先级定义
    public static final int PRIORITY_NORMAL = 2;

    // 紧急优先级定义
    public static final int PRIORITY_EMERGENCY = 0;

    // 无电话呼叫状态
    public static final int NONE = 0;

    // 呼出状态
    public static final int OUTGOING_CALL = 1;

    // 呼入状态
    public static final int INCOMING_CALL = 0;

    // PUB电话类型定义
    public static final int PUB_CALL = 8;

    // TMO PTP通道定义
    public static final int TMO_PTP_CALL = 2;

    // TMO 视频通道定义
    public static final int TMO_VIDEO_CALL = 1;

    // POC呼叫定义
    public static final int POC_CALL = 128;

    // 半双工服务电话类型定义
    public static final int HALFDUPLEX_CALL = 256;

    /**
     * ALLOWED, REJECTED and WAITING are the verdict codes. ALLOWED is also what requestRing and
     * requestCall return when no arbitration happens.
     */
    public static final int ALLOWED = 2;

    public static final int REJECTED = 1;

    public static final int WAITING = 3;

    // 蜂鸣器音频流
    public static final int STREAM_BUZZER = 15;

    /**
     * Wrapper registered for POC_CALL; it is set only in listen.
     */
    private Object mPocTookenListener;

    /**
     * Wrapper registered for HALFDUPLEX_CALL; it forwards only the call-token allow and release
     * events.
     */
    private Object mHalfTokeListener;

    /**
     * Wrapper registered for TMO_VIDEO_CALL, the only one of the three that forwards all five
     * events.
     */
    private Object mTokeListener;

    /**
     * Shared target of all three wrappers. Each wrapper reads this field when a callback arrives,
     * so a later listen call also redirects wrappers created earlier.
     */
    private TDTokenStateListener mListener;

    public int requestRing(int type, int direction, int priority) {

        // Starting from ALLOWED means a non-TD device or an exception from ConflictManager never
        // blocks ringing. For example, requestRing(TMO_PTP_CALL, INCOMING_CALL, PRIORITY_NORMAL)
        // asks with CallInfo(2, 0, 2).
        int result = ALLOWED;
        if (DeviceInfo.isTDTerminal()) {
            try {
                CallInfo Info = new CallInfo(type, direction, priority);
                result = ConflictManager.getDefault().requestRing(Info);
                MyLog.i(TAG, "ConflictManager.requestRing " + callInfoToString(Info) + "; result="
                    + result);
            } catch (Exception e) {
                MyLog.e(TAG, "ConflictManager.requestRing exception", e);
            }
        }
        return result;
    }

    public int requestCall(int type, int direction, int priority) {

        // Uses the same defaulting as requestRing, so non-TD devices and exceptions yield ALLOWED.
        int result = ALLOWED;
        if (DeviceInfo.isTDTerminal()) {
            try {
                CallInfo Info = new CallInfo(type, direction, priority);
                result = ConflictManager.getDefault().requestCall(Info, true);
                MyLog.i(TAG, "requestCall " + callInfoToString(Info) + "; result=" + result);
            } catch (Exception e) {
                MyLog.e(TAG, "requestCall exception", e);
            }
        }
        return result;
    }

    public int queryRingToken() {
        int eServiceType = NONE;
        if (DeviceInfo.isTDTerminal()) {
            try {
                ConflictInfo Info = ConflictManager.getDefault().getConflictInfo();
                MyLog.i(TAG, "queryRing:" + callInfoToString(Info.mRingingCall));
                // An idle ring token, a non-TD device and an exception all give NONE (0). A null
                // ConflictInfo also ends here, because its NullPointerException is caught below.
                eServiceType = Info.mRingingCall == null ? NONE : Info.mRingingCall.type;
            } catch (Exception e) {
                MyLog.e(TAG, "queryRing exception", e);
            }
        }
        return eServiceType;
    }

    public int queryRingTokenDirection() {
        // -1 marks "no ringing call" because 0 is already INCOMING_CALL. Non-TD devices and
        // exceptions also give -1.
        int HoldDirection = -1;
        if (DeviceInfo.isTDTerminal()) {
            try {
                ConflictInfo Info = ConflictManager.getDefault().getConflictInfo();
                MyLog.i(TAG, "queryRing direct:" + callInfoToString(Info.mRingingCall));
                HoldDirection = Info.mRingingCall == null ? -1 : Info.mRingingCall.direction;
            } catch (Exception e) {
                MyLog.e(TAG, "queryRing direct exception", e);
            }
        }
        return HoldDirection;
    }

    public int queryCallToken() {
        int eServiceType = NONE;
        if (DeviceInfo.isTDTerminal()) {
            try {
                ConflictInfo Info = ConflictManager.getDefault().getConflictInfo();
                MyLog.i(TAG, "queryCall:" + callInfoToString(Info.mForegroundCall));
                // Reads the foreground call rather than the ringing one. Idle, non-TD and
                // exception cases all give NONE.
                eServiceType = Info.mForegroundCall == null ? NONE : Info.mForegroundCall.type;
            } catch (Exception e) {
                MyLog.e(TAG, "queryCall: exception", e);
            }
        }
        return eServiceType;
    }

    /**
     * Takes Object and casts it to CallInfo, so anything else throws ClassCastException. Null
     * yields null, which the log concatenations print as "null". For type 2, direction 1 and
     * priority 2 it builds "(CallInfo:type=2,direction=1,priority=2)".
     */
    private String callInfoToString(Object callInfo) {
        if (callInfo == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        CallInfo info = (CallInfo)callInfo;
        buf.append("(CallInfo:");
        buf.append("type=");
        buf.append(info.type);
        buf.append(",");
        buf.append("direction=");
        buf.append(info.direction);
        buf.append(",");
        buf.append("priority=");
        buf.append(info.priority);
        buf.append(")");
        return buf.toString();
    }

    public void releaseRing(int serviceType) {
        if (DeviceInfo.isTDTerminal()) {
            try {
                ConflictManager.getDefault().releaseRing(serviceType);
            } catch (Exception e) {
                MyLog.e(TAG, "call releaseRing exception", e);
            }
            // Logged after the try, so this line appears even when releaseRing threw.
            MyLog.i(TAG, "releaseRing serviceType=" + serviceType);
        }
    }

    public void releaseCall(int serviceType) {
        if (DeviceInfo.isTDTerminal()) {
            try {
                ConflictManager.getDefault().releaseCall(serviceType);
            } catch (Exception e) {
                MyLog.e(TAG, "call releaseCall exception", e);
            }
            // Like releaseRing, this is logged whether or not the manager call succeeded.
            MyLog.i(TAG, "releaseCall serviceType=" + serviceType);
        }
    }

    /**
     * A null listener or a non-TD device leaves nothing registered and mListener unchanged.
     */
    public void listen(TDTokenStateListener listener) {

        if (DeviceInfo.isTDTerminal() && listener != null) {
            mListener = listener;
            /**
             * POC通路token占用情况回调
             */
            mPocTookenListener = new TokenStateListener() {
                // The POC wrapper ignores state and ring events; only onReleaseCall and
                // onCallAllowd below reach mListener.
                @Override
                public void onStateChanged(CallInfo RingService, CallInfo VoiceService) {
                }

                @Override
                public void onRingAllowed(CallInfo mInfo) {
                }

                @Override
                public void onReleaseRing(CallInfo mInfo) {
                }

                @Override
                public void onReleaseCall(CallInfo mInfo) {
                    MyLog.i(TAG, "onReleaseCall " + callInfoToString(mInfo));
                    // A null mInfo makes mInfo.type throw inside the try, so it is logged rather
                    // than propagated. A listener that throws is handled the same way.
                    try {
                        if (null != mListener) {
                            mListener.onReleaseCall(mInfo.type);
                        }
                    } catch (Exception e) {
                        MyLog.e(TAG, "mListener.onReleaseCall exception", e);
                    }
                }

                @Override
                public void onCallAllowd(CallInfo mInfo) {
                    MyLog.i(TAG, "onCallAllowd " + callInfoToString(mInfo));
                    try {
                        if (null != mListener) {
                            // The manager's onCallAllowd is mapped to onCallAllowed on
                            // TDTokenStateListener.
                            mListener.onCallAllowed(mInfo.type);
                        }
                    } catch (Exception e) {
                        MyLog.e(TAG, "mListener.onCallAllowed exception", e);
                    }
                }
            };
            /**
             * 语音和视频通路token占用情况回调
             */
            mTokeListener = new TokenStateListener() {
                @Override
                public void onStateChanged(CallInfo RingService, CallInfo VoiceService) {
                    MyLog.i(TAG, "onStateChanged," + "RingToken: " + callInfoToString(RingService)
                        + "CallToken: " + callInfoToString(VoiceService));
                    try {
                        if (null != mListener) {
                            // A null CallInfo becomes 0, the idle value documented on
                            // TDTokenStateListener.onStateChanged. For example, no ringing call
                            // and a voice call of type 2 report (0, 2).
                            int Ring = RingService == null ? 0 : RingService.type;
                            int Call = VoiceService == null ? 0 : VoiceService.type;
                            mListener.onStateChanged(Ring, Call);
                        }
                    } catch (Exception e) {
                        MyLog.e(TAG, "mListener.onStateChanged exception", e);
                    }
                }

                @Override
                public void onRingAllowed(CallInfo mInfo) {
                    MyLog.i(TAG, "onRingAllowed " + callInfoToString(mInfo));
                    try {
                        if (null != mListener) {
                            mListener.onRingAllowed(mInfo.type);
                        }
                    } catch (Exception e) {
                        MyLog.e(TAG, "mListener.onRingAllowed exception", e);
                    }
                }

                @Override
                public void onReleaseRing(CallInfo mInfo) {
                    MyLog.i(TAG, "onReleaseRing " + callInfoToString(mInfo));
                    try {
                        if (null != mListener) {
                            mListener.onReleaseRing(mInfo.type);
                        }
                    } catch (Exception e) {
                        MyLog.e(TAG, "mListener.onReleaseRing exception", e);
                    }
                }

                @Override
                public void onReleaseCall(CallInfo mInfo) {
                    MyLog.i(TAG, "onReleaseCall " + callInfoToString(mInfo));
                    try {
                        if (null != mListener) {
                            mListener.onReleaseCall(mInfo.type);
                        }
                    } catch (Exception e) {
                        MyLog.e(TAG, "mListener.onReleaseCall exception", e);
                    }
                }

                @Override
                public void onCallAllowd(CallInfo mInfo) {
                    MyLog.i(TAG, "onCallAllowd " + callInfoToString(mInfo));
                    try {
                        if (null != mListener) {
                            mListener.onCallAllowed(mInfo.type);
                        }
                    } catch (Exception e) {
                        MyLog.e(TAG, "mListener.onCallAllowed exception", e);
                    }
                }
            };

            /**
             * 一体化半双工服务占用情况回调
             */
            mHalfTokeListener = new TokenStateListener() {
                // Like the POC wrapper, the half-duplex wrapper ignores state and ring events.
                @Override
                public void onStateChanged(CallInfo RingService, CallInfo VoiceService) {
                }

                @Override
                public void onRingAllowed(CallInfo mInfo) {
                }

                @Override
                public void onReleaseRing(CallInfo mInfo) {
                }

                @Override
                public void onReleaseCall(CallInfo mInfo) {
                    MyLog.i(TAG, "onReleaseCall " + callInfoToString(mInfo));
                    try {
                        if (null != mListener) {
                            mListener.onReleaseCall(mInfo.type);
                        }
                    } catch (Exception e) {
                        MyLog.e(TAG, "mListener.onReleaseCall exception", e);
                    }
                }

                @Override
                public void onCallAllowd(CallInfo mInfo) {
                    MyLog.i(TAG, "onCallAllowd " + callInfoToString(mInfo));
                    try {
                        if (null != mListener) {
                            mListener.onCallAllowed(mInfo.type);
                        }
                    } catch (Exception e) {
                        MyLog.e(TAG, "mListener.onCallAllowed exception", e);
                    }
                }

                public void notifyRingAllowed(CallInfo info) {
                }

                public void notifyCallAllowed(CallInfo info) {
                }
            };
            // All three registrations share one try, in the order TMO_VIDEO_CALL, POC_CALL,
            // HALFDUPLEX_CALL. If an earlier listen call throws, the later service types are not
            // registered.
            try {
                // 事件掩码31，按服务类型分别注册监听
                ConflictManager.getDefault().listen((TokenStateListener)mTokeListener,
                    31, TMO_VIDEO_CALL);
                MyLog.i(TAG, "[TD API]listener success,events=31"
                    + ",serviceType=" + TMO_VIDEO_CALL);
                ConflictManager.getDefault().listen((TokenStateListener)mPocTookenListener,
                    31, POC_CALL);
                MyLog.i(TAG, "[TD API]listener success,events=31"
                    + ",serviceType=" + POC_CALL);
                ConflictManager.getDefault().listen((TokenStateListener)mHalfTokeListener,
                    31, HALFDUPLEX_CALL);
                MyLog.i(TAG, "[TD API]listener success,events=31"
                    + ",serviceType=" + HALFDUPLEX_CALL);
            } catch (Exception e) {
                MyLog.e(TAG, "call ConflictManager.listen exception", e);
            }
        }
    }

    /**
     * Static and independent of token state, with no TD-terminal check. It returns 5 for the three
     * listed model strings and 1 for every other model.
     */
    public static int requestRingtoneStream() {
        if (DeviceInfo.MODEL.equals("EP630") || DeviceInfo.MODEL.equals("EP681")
            || DeviceInfo.MODEL.equals("EP820")) {
            return 5;
        }
        return 1;
    }

    /**
     * Plain-int view of the token callbacks. Each eService and channel value is a CallInfo type
     * taken from ConflictManager, and 0 means idle only in onStateChanged.
     */
    public interface TDTokenStateListener {
        /**
         * 状态变化回调 RingService:正在响的铃声通道 默认为：0（空闲）
         * VoiceService:当前占用的通话通道： 默认为：0（空闲）
         * 
         * @param RingService
         * @param VoiceService
         */
        void onStateChanged(int RingService, int VoiceService);

        /**
         * 铃声通道获得token回调 eService: 哪个服务
         */
        void onRingAllowed(int eService);

        /**
         * 通话通道获得token回调 eService: 哪个服务
         */
        void onCallAllowed(int eService);

        /**
         * 铃声通道失去token（通道空闲）回调 eService: 哪个服务
         */
        void onReleaseRing(int eService);

        /**
         * 通话通道失去token（通道空闲）回调 eService: 哪个服务
         */
        void onReleaseCall(int eService);

        int LISTEN_TOKEN_STATE = 0;
    }
}
