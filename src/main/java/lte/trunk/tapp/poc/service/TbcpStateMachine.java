/*
 * Drives floor control for a push-to-talk group call as a message-driven state machine. Floor
 * events from the ThreadProcTbcp arrive through the inner FloorControlListener and are posted as
 * Handler messages. Each state's processMsg then decides whether to send a request, release or ack
 * through that same object, move to another state, or notify the ITbcpListener. Three
 * java.util.Timer slots post T1, T2 and T3 timeout messages, which drive bounded retransmission of
 * requests and releases. A call begins with startCall, ends with stopCall through ReleasingState
 * back to StartStopState, and is torn down with onDestroy; UiState suppresses repeated reports,
 * and pending flags carry events that arrived before a call started into the state that uses them.
 */
package lte.trunk.tapp.poc.service;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import lte.trunk.ecomm.framework.common.tbcp.SessionIdInfo;
import lte.trunk.tapp.poc.service.groupCallSwitch.GroupCallSwitchManager;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;

public class TbcpStateMachine extends FiniteStateMachine
{
  private static final String TAG = "TbcpStateMachine";

  // MSG
  public static final int TBCP_MSG_BEGIN = 100;

  /**
   * Message codes run consecutively from 100 to 121, and getMessageName indexes MSG_NAMES by what
   * minus 100, so a new message belongs at the end with TBCP_MSG_END and MSG_NAMES updated to
   * match.
   */
  public static final int MSG_RECEIVE_TBCP_REQUEST = TBCP_MSG_BEGIN + 0;

  public static final int MSG_RECEIVE_TBCP_GRANTED = TBCP_MSG_BEGIN + 1;

  public static final int MSG_RECEIVE_TBCP_TAKEN = TBCP_MSG_BEGIN + 2;

  public static final int MSG_RECEIVE_TBCP_IDLE = TBCP_MSG_BEGIN + 3;

  public static final int MSG_RECEIVE_TBCP_DENY = TBCP_MSG_BEGIN + 4;

  public static final int MSG_RECEIVE_TBCP_RELEASE = TBCP_MSG_BEGIN + 5;

  public static final int MSG_RECEIVE_MEDIA = TBCP_MSG_BEGIN + 6;

  public static final int MSG_SEND_TBCP_REQUEST = TBCP_MSG_BEGIN + 7;

  public static final int MSG_SEND_TBCP_RELEASE = TBCP_MSG_BEGIN + 8;

  public static final int MSG_TBCP_REQUEST_FAIL = TBCP_MSG_BEGIN + 9;

  public static final int MSG_TBCP_RELEASE_FAIL = TBCP_MSG_BEGIN + 10;

  public static final int MSG_SEND_MEDIA = TBCP_MSG_BEGIN + 11;

  public static final int MSG_START_INCOMING_CALL = TBCP_MSG_BEGIN + 12;

  public static final int MSG_START_OUTGOING_CALL = TBCP_MSG_BEGIN + 13;

  public static final int MSG_RELEASE_POC_SESSION_1 = TBCP_MSG_BEGIN + 14;

  public static final int MSG_RELEASE_POC_SESSION_2 = TBCP_MSG_BEGIN + 15;

  public static final int MSG_T1_TIMEOUT = TBCP_MSG_BEGIN + 16;

  public static final int MSG_T2_TIMEOUT = TBCP_MSG_BEGIN + 17;

  public static final int MSG_T3_TIMEOUT = TBCP_MSG_BEGIN + 18;

  public static final int MSG_RECEIVE_TBCP_REVOKE = TBCP_MSG_BEGIN + 19;

  public static final int MSG_SEND_TBCP_REQUEST_BY_REFER = TBCP_MSG_BEGIN + 20;

  public static final int MSG_TBCP_REQUEST_FAIL_BY_REFER = TBCP_MSG_BEGIN + 21;

  /**
   * Upper bound used by getMessageName; codes above it get no name.
   */
  public static final int TBCP_MSG_END = MSG_TBCP_REQUEST_FAIL_BY_REFER;

  /**
   * Stored in UiState.lastEvent when nothing has been reported yet in this call; it equals no
   * MSG_* constant, so the first floor event is never treated as a repeat.
   */
  public static final int MSG_UNKNOWN = -1;

  public static final String POC_NAME_MCPTT = "MCPT";

  public static final String POC_NAME_WITTEN = "PoC1";

  private static final String SENDER_MCPC = "MCPC";

  private static final String TIMER_NAME_T1 = "TBCP_T1";

  private static final String TIMER_NAME_T2 = "TBCP_T2";

  private static final String TIMER_NAME_T3 = "TBCP_T3";

  /**
   * Each of T1, T2 and T3 fires once after one second; a timeout handler either retransmits and
   * restarts its timer or, past the matching MAX_RETRY, gives up.
   */
  private static final int TIMER_T1_MS = 1000;

  private static final int TIMER_T2_MS = 1000;

  private static final int TIMER_T3_MS = 1000;

  /**
   * A retry count is incremented before it is compared with this limit, so with 3 the first three
   * timeouts retransmit and the fourth, about four seconds after the timer first started, ends the
   * attempt.
   */
  private static final int MAX_RETRY_T1 = 3;

  private static final int MAX_RETRY_T2 = 3;

  private static final int MAX_RETRY_T3 = 3;

  private final static String LOG_TAG_KPI = "SP_KPI";

  public static final String LISTENING_STATE_NAME = ListeningState.class.getSimpleName();

  public static final String SPEAKING_STATE_NAME = SpeakingState.class.getSimpleName();

  /**
   * Set in StartStopState when GRANTED, TAKEN or REVOKE arrives before a call starts;
   * InitPendingState, ListeningState and SpeakingState replay them on entry, with mCallType and
   * mPendingSpeechInfo holding the buffered call type and speaker.
   */
  private boolean mHasPendingGranted = false;
  private boolean mHasPendingTaken = false;
  private boolean mHasPendingRevoke = false;
  SpeechInfo mPendingSpeechInfo = null;

  /**
   * Once a GRANTED with bit 0x4000 sets this, every later GRANTED in the call has that bit ORed
   * in; a TAKEN in ListeningState and onReleasePocSession2 clear it.
   */
  private boolean mEmergencyFlag = false;

  /**
   * Decided when a request starts in ListeningState; while true, T2 timeouts in
   * TbRequestPendingState restart T2 without sending the request again.
   */
  private boolean mIsTbRequestByRefer = false;

  /**
   * Each retry counter is reset only when its timer is stopped, or in onDestroy, never when the
   * timer is restarted.
   */
  private int mT1RetryCount = 0;

  private int mT2RetryCount = 0;

  private int mT3RetryCount = 0;

  /**
   * One 2000-byte buffer handed to every send call on mThreadProc; onDestroy sets it to null.
   */
  private byte[] mSendBuffer = null;

  private MulticastSocket mSendSocket = null;

  private DatagramPacket mSendPacket = null;

  private InetAddress mLocalAddress = null;

  private int mRemotePort = -1;

  /**
   * SSRC put into every outgoing floor message; reset to -1 when a call is released and in
   * onDestroy.
   */
  private long mLocalSsrc = -1;

  private SessionIdInfo mSessionIdInfo = null;

  /**
   * Copied from the static sPocName here and again in each startCall, so setPocName only affects
   * calls started afterwards.
   */
  private String mName = sPocName;

  private ITbcpListener mTbcpListener = null;

  /**
   * 0 for an incoming call, any other value for an outgoing one, -1 after stopCall; ListeningState
   * answers a GRANTED with a release only when this is 1.
   */
  private int mSessionAct = -1;

  private String mSpeechManNumber = null;

  private String mSpeechManName = null;

  private IFloorControlListener mFloorControlListener = null;

  private Handler mHandler = null;

  /**
   * Log names in the same order as the message codes: entry i names code 100 + i.
   */
  private final String[] MSG_NAMES = new String[] {
      "RECEIVE_TBCP_REQUEST", "RECEIVE_TBCP_GRANTED", "RECEIVE_TBCP_TAKEN", "RECEIVE_TBCP_IDLE",
      "RECEIVE_TBCP_DENY", "RECEIVE_TBCP_RELEASE", "RECEIVE_MEDIA", "SEND_TBCP_REQUEST",
      "SEND_TBCP_RELEASE", "TBCP_REQUEST_FAIL", "TBCP_RELEASE_FAIL", "SEND_MEDIA",
      "MSG_START_INCOMING_CALL", "MSG_START_OUTGOING_CALL", "RELEASE_POC_SESSION_1",
      "RELEASE_POC_SESSION_2", "MSG_T1_TIMEOUT", "MSG_T2_TIMEOUT", "MSG_T3_TIMEOUT",
      "MSG_RECEIVE_TBCP_REVOKE", "MSG_SEND_TBCP_REQUEST_BY_REFER",
      "MSG_TBCP_REQUEST_FAIL_BY_REFER"
  };

  // Timer
  private final int TIMER_ID_T1 = 0;

  private final int TIMER_ID_T2 = 1;

  private final int TIMER_ID_T3 = 2;

  /**
   * Indexed by the TIMER_ID values; each name becomes the thread name of the Timer created for
   * that slot.
   */
  private final String[] mTimerNames = new String[] {
      TIMER_NAME_T1, TIMER_NAME_T2, TIMER_NAME_T3
  };

  // Timer 实例
  private Timer[] mTimers = new Timer[] {
      null, null, null
  };

  /**
   * One task per slot, replaced on every start and cleared by stopTimer.
   */
  private TimerTask[] mTimerTasks = new TimerTask[] {
      null, null, null
  };

  /**
   * Last floor event reported to mTbcpListener in this call, with its speaker number and call
   * type; the handleTb* methods compare against it to skip repeats, and events without a speaker
   * reset the call type to 32768.
   */
  private class UiState {

    int lastEvent;

    String lastSpeechNumber;

    int callType;
  }

  private UiState mUiState = null;

  private int mCallType = 0;

  /**
   * Carries a TAKEN's speaker number and name in Message.obj from FloorControlListener to
   * handleTbTaken, or waits in mPendingSpeechInfo until ListeningState replays it.
   */
  private class SpeechInfo {

    String speechManNumber = null;

    String speechManName = null;

    SpeechInfo(String number, String name) {
      speechManNumber = number;
      speechManName = name;
    }
  }

  /**
   * Also overwritten by every request sent and by each GRANTED or TAKEN handled.
   */
  public void setCallType(int callType) {
    mCallType = callType;
  }

  /**
   * 
   * FloorControlListener
   * 
   */
  public class FloorControlListener implements IFloorControlListener {

    /**
     * Every receive callback only posts a message to mHandler, so events are handled by the
     * current state in arrival order on the handler's thread; the call type travels in arg1 and
     * the speaker in obj.
     */
    public void onReceiveTBRequest() {
      mHandler.obtainMessage(MSG_RECEIVE_TBCP_REQUEST).sendToTarget();

    }

    public void onReceiveTBGranted(int callType) {
      mHandler.obtainMessage(MSG_RECEIVE_TBCP_GRANTED, callType, 0, null).sendToTarget();
    }

    public void onReceiveTBTaken(String speechManNumber, String speechManName, int callType) {
      SpeechInfo speechInfo = new SpeechInfo(speechManNumber, speechManName);
      mHandler.obtainMessage(MSG_RECEIVE_TBCP_TAKEN, callType, 0, speechInfo).sendToTarget();
    }

    public void onReceiveTBDeny() {
      mHandler.obtainMessage(MSG_RECEIVE_TBCP_DENY).sendToTarget();

    }

    public void onReceiveTBRelease() {
      mHandler.obtainMessage(MSG_RECEIVE_TBCP_RELEASE).sendToTarget();

    }

    public void onReceiveTBIdle() {
      mHandler.obtainMessage(MSG_RECEIVE_TBCP_IDLE).sendToTarget();
    }

    public void onReceiveTBRevoke() {
      mHandler.obtainMessage(MSG_RECEIVE_TBCP_REVOKE).sendToTarget();
    }

    /**
     * Unlike the receive callbacks, this sends the ack at once through mThreadProc with the shared
     * buffer and current SSRC, bypassing the state machine.
     */
    public void onSendTBAck(int msgType, SessionIdInfo sessionIdInfo) {
      MyLog.i(TAG, "FloorControlListener onSendTBAck, mLocalSsrc="
          + Utils.toSafeText(mLocalSsrc + ""));
      mThreadProc.sendTBAck(mSendBuffer, mLocalSsrc, "MCPT", msgType,
          sessionIdInfo);
    }

    /**
     * The posted message has what 0, which matches no case in any state below.
     */
    public void onReceiveTBAck() {
      // 屏蔽通知，不作处理
      mHandler.obtainMessage().sendToTarget();
    }

    public void onReceiveTBPosition() {
      // 屏蔽通知，不作处理
      mHandler.obtainMessage().sendToTarget();
    }

    public void onReceiveTBQueued() {
      // 屏蔽通知，不作处理
      mHandler.obtainMessage().sendToTarget();
    }

    public void onReceiveTBDisconnect() {
      // 屏蔽通知，不作处理
      mHandler.obtainMessage().sendToTarget();
    }

    public void onReceiveTBConnect() {
      mHandler.obtainMessage().sendToTarget();
    }

    @Override
    public void onReceiveTBTakenAck() {
      mHandler.obtainMessage().sendToTarget();
    }
  }

  /**
   * Sends every outgoing floor message and delivers incoming ones to FloorControlListener.
   */
  private ThreadProcTbcp mThreadProc = null;

  /**
   * One instance per state, registered with the base machine in the constructor; transitions name
   * these fields in setDestFsmState.
   */
  StartStopState mStartStopState = new StartStopState();

  InitPendingState mInitPendingState = new InitPendingState();

  TbRequestPendingState mTbRequestPendingState = new TbRequestPendingState();

  ListeningState mListeningState = new ListeningState();

  SpeakingState mSpeakingState = new SpeakingState();

  TbReleasePendingState mTbReleasePendingState = new TbReleasePendingState();

  ReleasingState mReleasingState = new ReleasingState();

  /**
   * Held weakly; once the checker is gone, T2 retransmissions use mCallType.
   */
  private WeakReference<UpgradeToEmergencyChecker> mSessionManagerRef;

  /**
   * 
   * 构造
   * 
   */
  public TbcpStateMachine(ITbcpListener listener, ThreadProcTbcp procTbcp,
      UpgradeToEmergencyChecker emgChecker) {
    // The loopback address and send packet are built around mSendBuffer and the listener is
    // registered with mThreadProc. Only then are the states added and the machine started in
    // StartStopState, so anything posted before startCall is handled there.
    super(TAG);

    mTbcpListener = listener;
    try {
      mLocalAddress = InetAddress.getByName("127.0.0.1");
    } catch (UnknownHostException e) {
      MyLog.e(TAG, "TbcpStateMachine:" + e.toString());
    }
    mSendBuffer = new byte[2000];
    mSendPacket = new DatagramPacket(mSendBuffer, 2000);

    mThreadProc = procTbcp;

    // 初始化ui提示事件
    mUiState = new UiState();
    mUiState.lastEvent = MSG_UNKNOWN;
    mUiState.lastSpeechNumber = null;
    // startCall and onReleasePocSession2 restore these same values.
    mUiState.callType = 32768;

    mFloorControlListener = new FloorControlListener();
    mThreadProc.registFloorControlListener(mFloorControlListener);

    // Messages posted by FloorControlListener go through this handler, which the base machine
    // owns.
    mHandler = this.getHandler();
    mSessionManagerRef = new WeakReference<UpgradeToEmergencyChecker>(emgChecker);

    addFsmState(mStartStopState);
    addFsmState(mInitPendingState);
    addFsmState(mTbRequestPendingState);
    addFsmState(mListeningState);
    addFsmState(mSpeakingState);
    addFsmState(mTbReleasePendingState);
    addFsmState(mReleasingState);
    startFsm(mStartStopState);
  }

  /**
   * Stores the port, SSRC and direction for this call and queues the start message; StartStopState
   * sends sessionAct 0 to ListeningState and any other value to InitPendingState. UiState is reset
   * for the new call.
   */
  public void startCall(int remoteTbcpPort, long audioSsrc, int sessionAct) {
    mName = sPocName;
    mRemotePort = remoteTbcpPort;
    mLocalSsrc = audioSsrc;
    mSessionAct = sessionAct;
    if (sessionAct == 0) {
      sendMessage(MSG_START_INCOMING_CALL);
    } else {
      sendMessage(MSG_START_OUTGOING_CALL);
    }
    mUiState.lastEvent = -1;
    mUiState.lastSpeechNumber = null;
    mUiState.callType = 32768;
    MyLog.i(TAG, "startCall mLocalSsrc=" + Utils.toSafeText(mLocalSsrc + "") + " mRemotePort="
        + Utils.toSafeText(mRemotePort + "") + " sessionAct=" + sessionAct);

  }

  /**
   * Only queues the release. InitPendingState, TbRequestPendingState, ListeningState,
   * SpeakingState and TbReleasePendingState handle it by moving through ReleasingState back to
   * StartStopState. mSessionAct is cleared at once, before that message is handled.
   */
  public void stopCall() {
    sendMessage(MSG_RELEASE_POC_SESSION_1);
    mSessionAct = -1;
    MyLog.i(TAG, "stopCall");
  }

  /**
   * Stops the machine first, then closes the socket, drops the buffer, listener and UiState, and
   * cancels all three timers.
   */
  public void onDestroy() {
    MyLog.i(TAG, "onDestroy");
    quitFsm();
    mT1RetryCount = 0;
    mT2RetryCount = 0;
    mT3RetryCount = 0;
    mSendBuffer = null;
    if (null != mSendSocket) {
      mSendSocket.close();
      mSendSocket = null;
    }
    mSendPacket = null;
    mLocalAddress = null;
    mRemotePort = -1;
    mLocalSsrc = -1;
    mTbcpListener = null;
    mSpeechManNumber = null;
    mUiState = null;
    stopT1Timer();
    stopT2Timer();
    stopT3Timer();
  }

  public void setSsrc(long audioSsrc) {
    mLocalSsrc = audioSsrc;
  }

  public void setSocket(MulticastSocket mcastSock) {
    mSendSocket = mcastSock;
    MyLog.i(TAG, "setSocket:mSendSocket=" + mSendSocket);
  }

  /**
   * Clears per-call data and every pending flag, so events buffered before this release are not
   * replayed into the next call.
   */
  protected void onReleasePocSession2() {

    mRemotePort = -1;
    mLocalSsrc = -1;
    mUiState.lastEvent = -1;
    mUiState.lastSpeechNumber = null;
    mUiState.callType = 32768;
    mHasPendingGranted = false;
    mEmergencyFlag = false;
    mHasPendingTaken = false;
    mHasPendingRevoke = false;
    mPendingSpeechInfo = null;
  }

  /**
   * Records callType as the current type before sending, so later T1 or T2 retransmissions resend
   * that same type.
   */
  private void sendTbRequest(int callType, SessionIdInfo sessionIdInfo) {
    mCallType = callType;
    mThreadProc.sendRequest(mSendBuffer, mLocalSsrc, mName, callType, sessionIdInfo);
    MyLog.i(LOG_TAG_KPI, "[TbcpStateMachine]sendRequest: mSendSocket=" + mSendSocket);
  }

  /**
   * Clears a buffered revoke before sending; isNeedAck is passed through unchanged.
   */
  public void sendRelease(boolean isNeedAck, SessionIdInfo sessionIdInfo) {
    mHasPendingRevoke = false;
    mThreadProc.sendRelease(mSendBuffer, mLocalSsrc, mName, isNeedAck,
        sessionIdInfo);

  }

  // reasons outside 0..2 are sent as 2
  public void sendTBMCPCAck(int reason, SessionIdInfo sessionIdInfo) {
    if (reason < 0 || reason > 2) {
      reason = 2;
    }
    mThreadProc.sendTBAck(mSendBuffer, mLocalSsrc, SENDER_MCPC, reason, sessionIdInfo);
  }

  public void sendTBFloorAck(int msgType, SessionIdInfo sessionIdInfo) {
    mThreadProc.sendTBAck(mSendBuffer, mLocalSsrc, "MCPT", msgType,
        sessionIdInfo);
  }

  /**
   * 启动定时器
   * 
   * @param index
   * @param timeout
   */
  private void startTimer(int index, int timeout) {
    // Timer already running, restart it.
    if (null != mTimers[index]) {
      // A cancelled java.util.Timer cannot schedule again, so every start cancels the old one and
      // builds a fresh Timer whose thread takes the slot's name.
      mTimers[index].cancel();
    }

    // Create a new timer
    mTimers[index] = new Timer(mTimerNames[index]);

    mTimerTasks[index] = new TimerTask() {

      public void run() {
        // The timer thread carries the timer name, which tells which timeout fired
        if (TIMER_NAME_T1.contentEquals(Thread.currentThread().getName())) {
          // Send MSG
          sendMessage(MSG_T1_TIMEOUT);
        } else if (TIMER_NAME_T2.contentEquals(Thread.currentThread().getName())) {
          // Send MSG
          sendMessage(MSG_T2_TIMEOUT);
        } else if (TIMER_NAME_T3.contentEquals(Thread.currentThread().getName())) {
          // Send MSG
          sendMessage(MSG_T3_TIMEOUT);
        } else {
          MyLog.e(TAG, "TimerTask.run: unknown name=" + Thread.currentThread().getName());
        }
      }
    };
    // Start timer
    MyLog.i(TAG, "startTimer:" + mTimerNames[index]);
    // One-shot: the task fires once after timeout ms, and repeats come only from timeout handlers
    // calling start again.
    mTimers[index].schedule(mTimerTasks[index], timeout);
  }

  /**
   * 停止定时器
   * 
   * @param index
   */
  private void stopTimer(int index) {
    // stop a timer
    if (null != mTimers[index]) {
      // Cancelling discards a task that has not run yet; a timeout message already posted stays
      // queued.
      mTimers[index].cancel();

      mTimers[index] = null;
      MyLog.i(TAG, "stopTimer:" + mTimerNames[index]);
    }

    mTimerTasks[index] = null;
  }

  /**
   * start timer T1
   */
  private void startT1Timer() {
    MyLog.i(TAG, "startT1");
    startTimer(TIMER_ID_T1, TIMER_T1_MS);
  }

  /**
   * stop timer T1
   */
  private void stopT1Timer() {
    MyLog.i(TAG, "stopT1");
    stopTimer(TIMER_ID_T1);
    // Resetting here gives the next attempt its full set of retries; T2 and T3 follow the same
    // rule.
    mT1RetryCount = 0;
  }

  /**
   * start timer T2
   */
  private void startT2Timer() {
    MyLog.i(TAG, "startT2");
    startTimer(TIMER_ID_T2, TIMER_T2_MS);
  }

  /**
   * stop timer T2
   */
  private void stopT2Timer() {
    MyLog.i(TAG, "stopT2");
    stopTimer(TIMER_ID_T2);
    mT2RetryCount = 0;
  }

  /**
   * start timer T3
   */
  private void startT3Timer() {
    MyLog.i(TAG, "startT3");
    startTimer(TIMER_ID_T3, TIMER_T3_MS);
  }

  /**
   * stop timer T3
   */
  private void stopT3Timer() {
    MyLog.i(TAG, "stopT3");
    stopTimer(TIMER_ID_T3);
    mT3RetryCount = 0;
  }

  /**
   * 
   * 设置为LISTENING状态
   * 
   */

  private void gotoListeningState() {
    // Every move into ListeningState through this helper drops a buffered revoke, so SpeakingState
    // will not replay it later.
    mHasPendingRevoke = false;
    setDestFsmState(mListeningState);
  }

  /**
   * goto releasing state
   */
  private void gotoReleasingState() {
    // The state change and the queued message form a two-step release, since ReleasingState
    // handles nothing but MSG_RELEASE_POC_SESSION_2.
    mHasPendingRevoke = false;
    setDestFsmState(mReleasingState);
    sendMessage(MSG_RELEASE_POC_SESSION_2);
  }

  /**
   * 返回事件名称
   * 
   * @param what
   * @return
   */
  private String getMessageName(int what) {
    // Example: what 116 gives MSG_NAMES[16], "MSG_T1_TIMEOUT"; 0 or 99 give null, which the state
    // logs print as null.
    if ((what < TBCP_MSG_BEGIN) || (what > TBCP_MSG_END)) {
      return null;
    }
    return MSG_NAMES[what - TBCP_MSG_BEGIN];
  }

  /**
   * Reports GRANTED unless the last report was also GRANTED with the same call type. Example: last
   * GRANTED type 5, new 5 is skipped; new 32768 after 5 is reported and stored as 5.
   */
  private void handleTbGranted(int calltype) {
    MyLog.i(TAG, "onReceiveTbGranted: " + "mUIState.callType = "
        + mUiState.callType + "; " + "calltype = " + calltype);
    int tmpCalltype = calltype;
    if (mUiState.lastEvent == MSG_RECEIVE_TBCP_GRANTED && mUiState.callType == calltype) {
      MyLog.i(TAG, "onReceiveTbGranted: receive the same TBCP_GRANTED msg as last msg");
    } else {
      // an unknown call type keeps the last known one
      if (32768 == calltype && mUiState.callType != calltype) {
        tmpCalltype = mUiState.callType;
      }
      mTbcpListener.rcvTbcpGranted(tmpCalltype);
    }
    // UiState is updated even when a repeat was skipped.
    mUiState.lastEvent = MSG_RECEIVE_TBCP_GRANTED;
    mUiState.lastSpeechNumber = null;
    mUiState.callType = tmpCalltype;
  }

  /**
   * Always notified, with no repeat check, leaving UiState at DENY with call type 32768.
   */
  private void handleTbDeny() {
    mHasPendingRevoke = false;
    mTbcpListener.rcvTbcpDeny();
    mUiState.lastEvent = MSG_RECEIVE_TBCP_DENY;
    mUiState.lastSpeechNumber = null;
    mUiState.callType = 32768;
  }

  /**
   * Number and name come from the SpeechInfo in obj, both null when obj is null; a positive arg1
   * replaces mCallType, while zero or a negative value keeps it.
   */
  private void handleTbTaken(Message tmpMsg) {
    mSpeechManNumber = (tmpMsg.obj == null ? null : ((SpeechInfo) tmpMsg.obj).speechManNumber);
    mSpeechManName = (tmpMsg.obj == null ? null : ((SpeechInfo) tmpMsg.obj).speechManName);
    mHasPendingRevoke = false;
    if (tmpMsg.arg1 > 0) {
      mCallType = tmpMsg.arg1;
    }

    // A repeat is when the last report was TAKEN and either both numbers are null, whatever the
    // call type, or the numbers match and the call type is unchanged. Example: last TAKEN by A
    // with type 1, a new TAKEN by A with type 1 is skipped, and A with type 2 is reported.
    if (mUiState.lastEvent == MSG_RECEIVE_TBCP_TAKEN
        && ((mSpeechManNumber == null && mUiState.lastSpeechNumber == null) || (mUiState.lastSpeechNumber != null
            && mUiState.lastSpeechNumber.equals(mSpeechManNumber) && mUiState.callType == mCallType))) {
      MyLog.i(TAG, "onReceiveTbTaken: receive the same TBCP_TAKEN msg as last msg"
          + ", speechManNumber=" + Utils.toSafeText(mSpeechManNumber));
    } else {
      if (mSpeechManName == null || mSpeechManName.length() == 0) {
        mSpeechManName = "";
        MyLog.i(TAG, "tbcpstatemachine receive taken, speakmanname is null");
      }

      // A TAKEN naming this terminal's own number is not reported, and the early return leaves
      // UiState unchanged.
      String selfNumber = getTun();
      if (mSpeechManNumber != null && mSpeechManNumber.equals(selfNumber)) {
        MyLog.i(TAG, "onReceiveTbTaken: receive the self TBCP_TAKEN msg"
            + ", speechManNumber=" + Utils.toSafeText(mSpeechManNumber)
            + ";selfNumber=" + Utils.toSafeText(selfNumber));
        return;
      }
      // The listener gets the number and name joined by a newline, with an empty name when none
      // was given.
      mTbcpListener.rcvTbcpTaken(mSpeechManNumber + "\n" + mSpeechManName,mCallType);
    }

    mUiState.lastEvent = MSG_RECEIVE_TBCP_TAKEN;
    mUiState.lastSpeechNumber = mSpeechManNumber;
    mUiState.callType = mCallType;

  }

  /**
   * IDLE, RELEASE and REVOKE repeats are detected by event kind alone, since they carry no
   * speaker; each of the three clears a buffered revoke and resets the UiState call type to 32768.
   */
  private void handleTbIdle() {
    mHasPendingRevoke = false;
    if (mUiState.lastEvent == MSG_RECEIVE_TBCP_IDLE) {
      MyLog.i(TAG, "onReceiveTbIdle: receive the same TBCP_IDLE msg as last msg");
    } else {
      mTbcpListener.rcvTbcpIdle();
    }
    mUiState.lastEvent = MSG_RECEIVE_TBCP_IDLE;
    mUiState.lastSpeechNumber = null;
    mUiState.callType = 32768;

  }

  private void handleTbRelease() {
    mHasPendingRevoke = false;
    if (mUiState.lastEvent == MSG_RECEIVE_TBCP_RELEASE) {
      MyLog.i(TAG, "onReceiveTbRelease: receive the same TBCP_IDLE msg as last msg");
    } else {
      mTbcpListener.rcvTbcpRelease();
    }
    mUiState.lastEvent = MSG_RECEIVE_TBCP_RELEASE;
    mUiState.lastSpeechNumber = null;
    mUiState.callType = 32768;

  }

  /**
   * Called only from SpeakingState, which then moves to ListeningState.
   */
  private void handleTbRevoke() {
    mHasPendingRevoke = false;
    if (mUiState.lastEvent == MSG_RECEIVE_TBCP_REVOKE) {
      MyLog.i(TAG, "onReceiveTbRevoke: receive the same TBCP_IDLE msg as last msg");
    } else {
      mTbcpListener.rcvTbcpRevoke();
    }
    mUiState.lastEvent = MSG_RECEIVE_TBCP_REVOKE;
    mUiState.lastSpeechNumber = null;
    mUiState.callType = 32768;

  }

  /**
   * Only tells the listener; ListeningState then moves to TbRequestPendingState without sending a
   * request itself.
   */
  private void notifyTbcpRequestByRefer() {
    mTbcpListener.tbcpRequestByRefer();
  }

  /**
   * 
   * UTbcpStateMachine 类初始化时,等待同步消息的状态
   * 
   * 
   * 
   */
  class StartStopState extends FsmState {

    /**
     * 进入状态处理
     * 
     */
    @Override
    public void enter() {
      // Entered at start-up and after every release; stopping all timers here keeps none running
      // into the next call.
      MyLog.i(TAG, "StartStopState.enter");
      // 停止所有的timer
      stopT1Timer();
      stopT2Timer();
      stopT3Timer();
    }

    /**
     * 事件处理
     * 
     */

    @Override
    public boolean processMsg(Message aMsg) {
      // Before a call starts, floor events are buffered instead of reported, and only the two
      // start messages change state.
      boolean retVal = true;
      MyLog.i(TAG, "StartStopState.processMsg,msg:" + aMsg.what + "=" + getMessageName(aMsg.what));
      switch (aMsg.what) {
          // The flag set here makes InitPendingState OR 0x4000 into the call type when it replays
          // this GRANTED.
          case MSG_RECEIVE_TBCP_GRANTED:
            mCallType = aMsg.arg1;
            mHasPendingGranted = true;
            // 0x4000: emergency attribute bit of the call type
            if ((0x4000 & mCallType) != 0) {
              mEmergencyFlag = true;
            }

            break;
          // A TAKEN is buffered only when GroupCallSwitchManager reports group calls enabled;
          // otherwise it is dropped but still counted as handled.
          case MSG_RECEIVE_TBCP_TAKEN:
            if (!GroupCallSwitchManager.getInstance().isGroupCallEnabled()) {
              MyLog.i(TAG, "GroupCallSwitch is not enabled, do nothing with this TAKEN");
              break;
            }
            mHasPendingTaken = true;
            mCallType = aMsg.arg1;
            mPendingSpeechInfo = (SpeechInfo) aMsg.obj;
            break;
          // IDLE drops every buffered event, so nothing earlier is replayed after it.
          case MSG_RECEIVE_TBCP_IDLE:
            mHasPendingGranted = false;
            mHasPendingTaken = false;
            mHasPendingRevoke = false;
            mPendingSpeechInfo = null;
            break;

          case MSG_RECEIVE_TBCP_REVOKE:
            mHasPendingRevoke = true;
            break;
          // Incoming calls skip InitPendingState, so a buffered GRANTED is never replayed for
          // them; ListeningState replays only TAKEN.
          case MSG_START_INCOMING_CALL:
            setDestFsmState(mListeningState);
            break;
          case MSG_START_OUTGOING_CALL:
            setDestFsmState(mInitPendingState);
            break;
          default:
            retVal = false;
            break;
      }

      return retVal;
    }

    /**
     * 状态退出处理
     * 
     */
    @Override
    public void exit() {
      MyLog.i(TAG, "StartStopState.exit");

    }
  }

  /**
   * 等待Granted状态对应的状态类
   */
  class InitPendingState extends FsmState {

    /**
     * 状态进入函数，在状态到时间开时调用
     */
    @Override
    public void enter() {
      MyLog.i(TAG, "UInitPendingState.enter");
      // Replays a GRANTED buffered in StartStopState as a new message with the buffered call type,
      // and discards any TAKEN buffered with it.
      if (mHasPendingGranted) {
        MyLog.i(TAG, "has received Granted in UStartStopState, transfer it");
        sendMessage(MSG_RECEIVE_TBCP_GRANTED, mCallType, 0, null);
        mHasPendingGranted = false;
        mHasPendingTaken = false;
        mPendingSpeechInfo = null;
      }
      // 开启T1定时器
      startT1Timer();
      // 停止T2,T3定时器
      stopT2Timer();
      stopT3Timer();
    }

    /**
     * 状态处理函数
     */
    @Override
    public boolean processMsg(Message aMsg) {
      MyLog.i(TAG, "UInitPendingState.processMsg,msg:" + aMsg.what
          + "=" + getMessageName(aMsg.what));
      boolean messageHandled = true;

      switch (aMsg.what) {
          // A release before any GRANTED is sent without ack, and T3 then governs its
          // retransmission in TbReleasePendingState.
          case MSG_SEND_TBCP_RELEASE:
            // 发送Release消息
            mSessionIdInfo = (aMsg.obj == null ? null : (SessionIdInfo) aMsg.obj);
            sendRelease(false, mSessionIdInfo);
            // 跳转Release Pending状态
            setDestFsmState(mTbReleasePendingState);
            break;
          // A TAKEN naming this terminal is ignored and the state stays put with T1 still running;
          // any other speaker is reported and the state moves to ListeningState.
          case MSG_RECEIVE_TBCP_TAKEN:
            String tempTaken =
                (aMsg.obj == null ? null : ((SpeechInfo) aMsg.obj).speechManNumber);
            if (tempTaken != null && tempTaken.equals(getTun())) {
              MyLog.i(TAG, "UInitPendingState， revceive self taken, break");
              break;
            }
            handleTbTaken(aMsg);
            gotoListeningState();
            break;
          case MSG_RECEIVE_TBCP_DENY:
            // 请求被拒绝，到ListeningState
            handleTbDeny();
            gotoListeningState();
            break;
          // Example: with the flag already set, arg1 0x0001 becomes 0x4001; with the flag clear,
          // arg1 0x4001 sets the flag and stays 0x4001. TbRequestPendingState and SpeakingState
          // merge the same way.
          case MSG_RECEIVE_TBCP_GRANTED:
            mCallType = aMsg.arg1;
            if (mEmergencyFlag) {
              mCallType |= 0x4000;
            } else if ((mCallType & 0x4000) != 0) {
              mEmergencyFlag = true;
            }
            handleTbGranted(mCallType);
            // 跳转Speaking状态
            setDestFsmState(mSpeakingState);
            break;
          // Queued by the T1 handler after the retry limit. It is reported through
          // initStateTimeout rather than tbcpRequestFail and recorded in UiState, so no later
          // event counts as a repeat of the last one.
          case MSG_TBCP_REQUEST_FAIL:
            // T1重传超过最大次数，通知初始状态超时，回到ListeningState
            mTbcpListener.initStateTimeout();
            mUiState.lastEvent = MSG_TBCP_REQUEST_FAIL;
            mUiState.lastSpeechNumber = null;
            mUiState.callType = 32768;
            gotoListeningState();
            break;
          case MSG_RECEIVE_TBCP_REVOKE:
            mHasPendingRevoke = true;
            break;
          // Retransmissions use mCallType and the mSessionIdInfo last stored by a request, release
          // or GRANTED message.
          case MSG_T1_TIMEOUT:
            // 增加请求定时器的重传次数
            mT1RetryCount++;
            // 定时器重传次数如果超过最大重传次超，则发送请求发送失败
            if (mT1RetryCount > MAX_RETRY_T1) {
              // 停止T1定时器
              stopT1Timer();
              sendMessage(MSG_TBCP_REQUEST_FAIL);
            } else {
              // 把请求消息在发送出去
              sendTbRequest(mCallType, mSessionIdInfo);
              // 重新定时T1定时器
              startT1Timer();
            }
            break;
          // Every active state handles this the same way: move to ReleasingState and queue the
          // second release step.
          case MSG_RELEASE_POC_SESSION_1:
            gotoReleasingState();
            break;
          default:
            messageHandled = false;
      }

      return messageHandled;

    }

    /**
     * 状态退出函数
     */
    @Override
    public void exit() {
      MyLog.i(TAG, "UInitPendingState.exit");
    }

  }

  /**
   * 等待Taken状态对应的状态类
   */
  class TbRequestPendingState extends FsmState {

    /**
     * 状态进入函数，在状态到时间开时调用
     */
    @Override
    public void enter() {
      // Entered right after a request is sent or started by refer; T2 now guards the request, and
      // stopping T1 resets its count.
      MyLog.i(TAG, "UTbRequestPendingState.enter");

      // 停止T1定时器
      stopT1Timer();
      // 开启T2定时器
      startT2Timer();
      // 停止T3定时器
      stopT3Timer();

    }

    /**
     * 状态处理函数
     */
    @Override
    public boolean processMsg(Message aMsg) {
      MyLog.i(TAG, "UTbRequestPendingState.processMsg,msg:" + aMsg.what
          + "=" + getMessageName(aMsg.what));
      boolean messageHandled = true;

      switch (aMsg.what) {
          // GRANTED here answers the request: it is reported, then the state moves to
          // SpeakingState.
          case MSG_RECEIVE_TBCP_GRANTED:
            mCallType = aMsg.arg1;
            if (mEmergencyFlag) {
              mCallType |= 0x4000;
            } else if ((mCallType & 0x4000) != 0) {
              mEmergencyFlag = true;
            }

            handleTbGranted(mCallType);
            // 跳转Speaking状态
            setDestFsmState(mSpeakingState);
            break;
          // A TAKEN is reported unless it names this terminal, and the state keeps waiting with T2
          // running.
          case MSG_RECEIVE_TBCP_TAKEN:
            handleTbTaken(aMsg);
            break;
          case MSG_RECEIVE_TBCP_IDLE:
            // 把系统默认状态提示给UI，标识请求空闲
            handleTbIdle();
            break;
          case MSG_RECEIVE_TBCP_DENY:
            handleTbDeny();
            gotoListeningState();
            break;

          case MSG_T2_TIMEOUT:

            MyLog.i(TAG, "UTbRequestPendingState MSG_T2_TIMEOUT isTbRequestByRefer = "
                + mIsTbRequestByRefer);
            // Example: on the first three timeouts a normal request is resent, as type 4096 when
            // the checker reports an emergency upgrade; a request by refer only restarts T2. The
            // fourth timeout stops T2 and queues MSG_TBCP_REQUEST_FAIL.
            mT2RetryCount++;
            // 如果重传超过最大值，通知失败
            if (mT2RetryCount > MAX_RETRY_T2) {
              stopT2Timer();
              sendMessage(MSG_TBCP_REQUEST_FAIL);
            } else {
              // 重新发送消息
              if (!mIsTbRequestByRefer) {
                // sendTbRequest stores the type sent, so after an upgrade mCallType itself becomes
                // 4096.
                UpgradeToEmergencyChecker emgClient = mSessionManagerRef.get();
                // 4096: emergency audio call type
                sendTbRequest(emgClient != null && emgClient.isUpgradeToEmergency() ?
                                  4096 :
                                        mCallType, mSessionIdInfo);
              }
              startT2Timer();
            }
            break;
          case MSG_RELEASE_POC_SESSION_1:
            gotoReleasingState();
            break;
          // Also reached when T2 gives up on a request by refer, so that path notifies
          // tbcpRequestFail as well; MSG_TBCP_REQUEST_FAIL_BY_REFER is the path without it.
          case MSG_TBCP_REQUEST_FAIL:
            mTbcpListener.tbcpRequestFail();
            mUiState.lastEvent = MSG_TBCP_REQUEST_FAIL;
            mUiState.lastSpeechNumber = null;
            mUiState.callType = 32768;
            gotoListeningState();
            break;
          case MSG_TBCP_REQUEST_FAIL_BY_REFER:
            // a failed request by refer does not notify floor idle
            mUiState.lastEvent = MSG_TBCP_REQUEST_FAIL;
            mUiState.lastSpeechNumber = null;
            mUiState.callType = 32768;
            gotoListeningState();
            break;
          default:
            messageHandled = false;
      }

      return messageHandled;
    }

    /**
     * 状态退出函数
     */

    public void exit() {
      MyLog.i(TAG, "UTbRequestPendingState.exit");
    }
  }

  /**
   * 监听状态，类
   * 
   * 
   */
  class ListeningState extends FsmState {

    /**
     * 状态进入函数，在状态到时间开时调用
     */
    @Override
    public void enter() {
      MyLog.i(TAG, "UListeningState.enter");
      // Replays a TAKEN buffered in StartStopState with its call type and speaker, and drops any
      // buffered GRANTED.
      if (mHasPendingTaken) {
        MyLog.i(TAG, "has received Taken in UStartStopState, transfer it");
        sendMessage(MSG_RECEIVE_TBCP_TAKEN, mCallType, 0, mPendingSpeechInfo);
        mHasPendingTaken = false;
        mPendingSpeechInfo = null;
        mHasPendingGranted = false;
      }
      // 停止T1，T2，T3定时器
      stopT1Timer();
      stopT2Timer();
      stopT3Timer();
    }

    /**
     * 状态处理函数
     */
    @Override
    public boolean processMsg(Message aMsg) {
      MyLog.i(TAG, "UListeningState.processMsg msg:" + aMsg.what
          + "=" + getMessageName(aMsg.what));
      boolean messageHandled = true;

      switch (aMsg.what) {

          case MSG_RELEASE_POC_SESSION_1:
            gotoReleasingState();
            break;
          case MSG_RECEIVE_TBCP_GRANTED:
            // For an outgoing call (mSessionAct 1), a GRANTED while listening is answered with a
            // release and T3 retransmission; otherwise it is ignored but counted as handled.
            mSessionIdInfo = (aMsg.obj == null ? null : (SessionIdInfo) aMsg.obj);

            // Granted消息在ListeningState中发生
            if (mSessionAct == 1) {
              sendRelease(false,mSessionIdInfo);

              setDestFsmState(mTbReleasePendingState);
            }
            break;
          case MSG_RECEIVE_TBCP_IDLE:
            handleTbIdle();

            break;
          case MSG_RECEIVE_TBCP_TAKEN:
            // 把TAKEN消息提示给UI
            mEmergencyFlag = false;
            // Along with the emergency flag cleared just above, a buffered GRANTED is dropped
            // before the TAKEN is reported.
            mHasPendingGranted = false;
            handleTbTaken(aMsg);
            break;
          // No request is sent here, and the flag set makes T2 timeouts skip retransmission as
          // well.
          case MSG_SEND_TBCP_REQUEST_BY_REFER:
            mIsTbRequestByRefer = true;
            notifyTbcpRequestByRefer();
            setDestFsmState(mTbRequestPendingState);
            break;
          // arg1 carries the call type and obj the SessionIdInfo; the request is sent before the
          // state change starts T2.
          case MSG_SEND_TBCP_REQUEST:
            mIsTbRequestByRefer = false;
            mSessionIdInfo = (aMsg.obj == null ? null : (SessionIdInfo) aMsg.obj);
            sendTbRequest(aMsg.arg1, mSessionIdInfo);
            // 跳转TbRequestPendingState
            setDestFsmState(mTbRequestPendingState);
            break;
          case MSG_RECEIVE_TBCP_REVOKE:
            mHasPendingRevoke = true;
            break;

          default:
            messageHandled = false;
      }

      return messageHandled;
    }

    /**
     * 退出状态处理，在当前状态退出时调用
     */
    @Override
    public void exit() {
      MyLog.i(TAG, "UListeningState.exit");
    }
  }

  /**
   * 通话状态类
   * 
   * 
   */
  class SpeakingState extends FsmState {

    /**
     * 状态进入函数，在状态到时间开时调用
     */
    @Override
    public void enter() {
      MyLog.i(TAG, "USpeakingState.enter " + "isRevRevokeInInitFsm: "
          + mHasPendingRevoke);

      // Replays a REVOKE buffered in StartStopState, InitPendingState or ListeningState, provided
      // no DENY, TAKEN, IDLE, release or move to ListeningState has cleared the flag since.
      if (mHasPendingRevoke) {
        MyLog.i(TAG, "has received revoke in UStartStopState, transfer it");
        sendMessage(MSG_RECEIVE_TBCP_REVOKE);
        mHasPendingRevoke = false;

      }
      // 定时器
      stopT1Timer();
      stopT2Timer();
      stopT3Timer();
    }

    /**
     * 状态处理函数
     */

    @Override
    public boolean processMsg(Message aMsg) {
      MyLog.i(TAG, "USpeakingState.processMsg msg:" + aMsg.what
          + "=" + getMessageName(aMsg.what));
      boolean messageHandled = true;
      switch (aMsg.what) {

          case MSG_RELEASE_POC_SESSION_1:
            gotoReleasingState();

            break;
          // obj may carry a new SessionIdInfo, which the T3 retransmissions in
          // TbReleasePendingState also use.
          case MSG_SEND_TBCP_RELEASE:
            // 发送Release

            // 跳转Release Pending状态
            mSessionIdInfo = (aMsg.obj == null ? null : (SessionIdInfo) aMsg.obj);
            sendRelease(false,mSessionIdInfo);

            setDestFsmState(mTbReleasePendingState);

            break;
          // A further GRANTED only updates the call type and emergency bit; handleTbGranted
          // filters exact repeats.
          case MSG_RECEIVE_TBCP_GRANTED:
            mCallType = aMsg.arg1;
            if (mEmergencyFlag) {
              mCallType |= 0x4000;
            } else if ((mCallType & 0x4000) != 0) {
              mEmergencyFlag = true;
            }

            handleTbGranted(mCallType);
            break;
          // A RELEASE or REVOKE from the network ends speaking without this side sending a
          // release.
          case MSG_RECEIVE_TBCP_RELEASE:
            handleTbRelease();

            // 跳转Listening状态
            setDestFsmState(mListeningState);
            break;
          case MSG_RECEIVE_TBCP_REVOKE:
            handleTbRevoke();
            setDestFsmState(mListeningState);
            break;
          default:
            messageHandled = false;
      }

      return messageHandled;
    }

    /**
     * 退出状态处理，在当前状态退出时调用
     */
    @Override
    public void exit() {
      MyLog.i(TAG, "USpeakingState.exit");
    }

  }

  /**
   * 通话释放对应的状态对象类
   * 
   * 
   */
  class TbReleasePendingState extends FsmState {

    /**
     * 状态进入函数，在状态到时间开时调用
     */
    @Override
    public void enter() {
      // T3 guards the release just sent, and stopping T1 and T2 resets their counts.
      MyLog.i(TAG, "UTbReleasePendingState.enter");

      // 停止T1定时器
      stopT1Timer();
      // 停止T2定时器
      stopT2Timer();
      // 开启T3定时器
      startT3Timer();
    }

    /**
     * 状态处理函数
     */
    @Override
    public boolean processMsg(Message aMsg) {
      MyLog.i(TAG, "UTbReleasePendingState.processMsg,msg:" + aMsg.what + "="
          + getMessageName(aMsg.what));
      boolean messageHandled = true;
      switch (aMsg.what) {

          // After T3 gives up, the floor is treated as idle: the listener gets rcvTbcpIdle unless
          // the last report was already IDLE.
          case MSG_TBCP_RELEASE_FAIL:
            handleTbIdle();
            gotoListeningState();
            break;
          // A TAKEN or IDLE ends the wait; each is reported before the move to ListeningState.
          case MSG_RECEIVE_TBCP_TAKEN:
            handleTbTaken(aMsg);
            gotoListeningState();
            break;
          case MSG_RECEIVE_TBCP_IDLE:
            // 跳转ListeningState
            handleTbIdle();
            gotoListeningState();
            break;
          // Resends the release with the mSessionIdInfo saved when it was first sent; the fourth
          // timeout stops T3 and queues MSG_TBCP_RELEASE_FAIL.
          case MSG_T3_TIMEOUT:
            mT3RetryCount++;
            if (mT3RetryCount > MAX_RETRY_T3) {
              stopT3Timer();
              sendMessage(MSG_TBCP_RELEASE_FAIL);
            } else {
              sendRelease(false, mSessionIdInfo);
              startT3Timer();
            }
            break;
          case MSG_RELEASE_POC_SESSION_1:
            gotoReleasingState();
            break;
          default:
            messageHandled = false;
      }
      return messageHandled;
    }

    /**
     * 状态退出处理，当前状态退出时被调用
     */

    @Override
    public void exit() {
      MyLog.i(TAG, "UTbReleasePendingState.exit");
    }

  }

  /**
   * Releasing对应的状态类
   * 
   * 
   */
  class ReleasingState extends FsmState {
    @Override
    public void enter() {
      MyLog.i(TAG, "UReleasingState.enter");
    }

    @Override
    public boolean processMsg(Message aMsg) {
      MyLog.i(TAG, "UReleasingState.processMsg msg:" + aMsg.what
          + "=" + getMessageName(aMsg.what));
      boolean messageHandled = true;
      switch (aMsg.what) {
          // Only this message leaves ReleasingState: timers are stopped, StartStopState is chosen,
          // and per-call state and pending flags are cleared; every other message returns false.
          case MSG_RELEASE_POC_SESSION_2:
            stopT1Timer();
            stopT2Timer();
            stopT3Timer();
            // 跳转Start/Stop状态
            setDestFsmState(mStartStopState);
            // 释放本地资源TBCP
            onReleasePocSession2();

            break;
          default:
            messageHandled = false;
      }

      return messageHandled;
    }

    @Override
    public void exit() {
      MyLog.i(TAG, "UReleasingState.exit");
    }

  }

  /**
   * Affects only calls started afterwards, since startCall copies the name into mName, which
   * requests and releases carry.
   */
  public static void setPocName(String pocName) {
    MyLog.i(TAG, "setPocName = " + pocName);
    sPocName = pocName;
  }

  /**
   * 获得tun
   */
  private String getTun() {
    // Reads the stored number on each call and returns null when none is stored, in which case no
    // TAKEN is recognised as this terminal's own.
    String uriStr = DataManager.getUriFor("storedata", "KEY_TUN");
    String refer = DataManager.getDefaultManager().getString(uriStr, null);
    return refer;
  }

  /**
   * Static, so one name is shared by every TbcpStateMachine.
   */
  private static String sPocName = POC_NAME_WITTEN;

}
