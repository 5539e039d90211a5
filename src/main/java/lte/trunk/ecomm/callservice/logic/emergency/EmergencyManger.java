/*
 * Turns emergency key presses and emergency call broadcasts into an emergency private call or an
 * emergency group call, running all the work as messages on this Handler. A received broadcast
 * posts EVENT_EMERGENCY_CALL. Its handler first waits for a local IP. Then
 * handleEmergencyCallProcess picks the target from the NAS user numbers or from the user profile,
 * and either dials a private number or joins the group and starts a hot-mic floor request loop.
 * The hot mic stays on for mTimeHotMicLasting seconds before the floor is released, and a lost
 * floor is re-requested every five seconds while the hot mic is on. setGroupCallEngine must be
 * called before messages arrive, since most handlers use mGroupCallEngine without a null check.
 */
package lte.trunk.ecomm.callservice.logic.emergency;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Set;

import lte.trunk.ecomm.api.groupcall.GroupCallInfo;
import lte.trunk.ecomm.callservice.basephone.utils.GroupSelectSession;
import lte.trunk.ecomm.callservice.btrunc.BtruncPhone;
import lte.trunk.ecomm.callservice.logic.PhoneFactory;
import lte.trunk.ecomm.callservice.logic.enable.EnableManager;
import lte.trunk.ecomm.callservice.logic.engine.GroupCallEngine;
import lte.trunk.ecomm.callservice.logic.engine.PrivateCallEngine;
import lte.trunk.ecomm.callservice.logic.mediaoperation.MediaOperation;
import lte.trunk.ecomm.callservice.logic.utils.ConfigParamsUtils;
import lte.trunk.ecomm.callservice.logic.utils.TipsUtils;
import lte.trunk.ecomm.common.groupcall.bean.Group;
import lte.trunk.ecomm.common.utils.MsgToObjUtils;
import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.ServiceManager;
import lte.trunk.tms.api.sm.SMManager;

/**
 * Both receivers are registered with this handler as scheduler, so onReceive and handleMessage run
 * on the same looper thread and share fields without locking.
 */
public class EmergencyManger extends Handler {
	private final static String TAG = "EmergencyManger";
	/**
	 * Starts at 10, so a boot-time emergency group call that is not ready is re-posted at most ten
	 * times, each one second apart.
	 */
	private int reTryEmgCallTimes = 10;

	private static final boolean DEBUG = true;

	/**
	 * Message codes for this handler; 8 is handed to the phone for select group responses, and 3
	 * and 5 are handed to the group call engine.
	 */
	private static final int EVENT_HOTMIC_LOOP_FLOOR_REQUEST = 1;
	private static final int EVENT_HOTMIC_LASTING_TIMER = 2;
	private static final int EVENT_GROUP_CALL_UPDATE = 3;
	private static final int EVENT_EMERGENCY_CALL = 4;
	private static final int EVENT_EMERGENCY_CALL_BE_RACE_TO_CONTROL = 5;
	private static final int EVENT_EMERGENCY_CALL_DELAY = 6;
	private static final int EVENT_REPEAT_REQUEST_FLOOR = 7;
	private static final int EMERGENCY_SELECT_GROUP_RESPONSE = 8;
	/**
	 * Delay between re-checks of the emergency floor after it is lost, 5000 ms.
	 */
	private static final Long REPEAT_FLOOR_REQUST_TIME = 5 * 1000L;

	/**
	 * Emergency types as the user profile reports them: 0 dials a private number, 1 calls a
	 * configured group, 2 calls the current default group.
	 */
	private static final String POC_EMG_TYPE_PTP = "0";
	private static final String POC_EMG_TYPE_ASSIGN_GROUP = "1";
	private static final String POC_EMG_TYPE_CURRENT_GROUP = "2";

	/**
	 * Config key for the hot-mic duration in seconds; it is read with a default of 30 at
	 * construction and read again on each change notification.
	 */
	public static final String uriSecTimeOfHotMicDuration = DataManager.getUriFor("cm_tapp_config", "T1061");

	private PrivateCallEngine mPrivateCallEngine = null;
	private GroupCallEngine mGroupCallEngine = null;
	private Context mContext = null;
	/**
	 * Seconds the hot mic stays on after each floor request before EVENT_HOTMIC_LASTING_TIMER
	 * releases it.
	 */
	private int mTimeHotMicLasting;
	/**
	 * Milliseconds between floor request retries while the engine is still setting the current
	 * group.
	 */
	private int mTimeHotMicInterval;
	/**
	 * Group joined for an emergency call whose select response is still pending; non-empty while
	 * waiting, and cleared once that select succeeds.
	 */
	private String emgGrpNumTemp = "";

	private BtruncPhone mPhone;

	public EmergencyManger(Context context) {
		this.mContext = context;
		registerBroadcastReceiver();

		// Keeps mTimeHotMicLasting in step with the config; a timer that is already running keeps
		// the delay it was scheduled with.
		DataObserver mObserver = new DataObserver() {
			@Override
			public void onDataChanged(Set<String> uri) {
				if (uri.contains(uriSecTimeOfHotMicDuration)) {
					mTimeHotMicLasting = DataManager
							.getDefaultManager()
							.getInt(uriSecTimeOfHotMicDuration, 30);
					if (DEBUG)
						MyLog.i(TAG, "onDataChanged, mTimeHotMicLasting="
								+ mTimeHotMicLasting + "s");
				}
			}
		};

		mObserver.addUri(uriSecTimeOfHotMicDuration);
		DataManager.getDefaultManager().addDataObserver(mObserver);

		mTimeHotMicLasting = DataManager.getDefaultManager().getInt(
				uriSecTimeOfHotMicDuration, 30);
		mTimeHotMicInterval = 500;

		// Decides whether the call waits for the media service, the audio service and group
		// selection; it is cleared once an emergency group call starts or a check fails.
		isFirstBootEmergencyGroupCall = EnableManager.getInstance()
				.isEmergencyBoot();

		// If there is no phone, select group responses never arrive here and boot calls skip the
		// selection status check.
		mPhone = PhoneFactory.getBtruncPhone();
		if (mPhone != null) {
			mPhone.registForSelectGroupResponse(this,
					EMERGENCY_SELECT_GROUP_RESPONSE, null);
		}
	}

	public void setPrivateCallEngine(PrivateCallEngine callEngine) {
		mPrivateCallEngine = callEngine;
	}

	/**
	 * Besides storing the engine, subscribes to group call updates and to group call errors, which
	 * arrive as EVENT_EMERGENCY_CALL_BE_RACE_TO_CONTROL.
	 */
	public void setGroupCallEngine(GroupCallEngine groupCallEngine) {
		mGroupCallEngine = groupCallEngine;

		mGroupCallEngine.registGroupCallUpdate(this, EVENT_GROUP_CALL_UPDATE,
				null);
		mGroupCallEngine.registGroupCallError(this,
				EVENT_EMERGENCY_CALL_BE_RACE_TO_CONTROL, null);
	}

	/**
	 * Registers the receivers for the emergency key and the emergency call request.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("lte.trunk.action.KEYEVENT_EMERGENCY");
		// Each action needs its own sender permission, so the same receiver is registered twice
		// with different filters.
		mContext.registerReceiver(mEmergencyReceiver, intentFilter,
				"lte.trunk.permission.SEND_TAPP_BROADCAST", this);

		IntentFilter intentFilter3th = new IntentFilter();
		intentFilter3th.addAction("lte.trunk.action.EMERGENCY_CALL");
		mContext.registerReceiver(mEmergencyReceiver, intentFilter3th,
				"lte.trunk.permission.EMERGENCY_CALL", this);
	}

	private BroadcastReceiver mEmergencyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DEBUG)
				MyLog.i(TAG, "EmergencyReceiver action=" + intent.getAction());

			// Outside btrunc mode the broadcast is dropped and no emergency call is queued.
			if (!SmeUtils.isWorkInBtrunc()) {
				if (DEBUG)
					MyLog.i(TAG, "EmergencyReceiver not in btrunc mode.");
				return;
			}

			if ("lte.trunk.action.KEYEVENT_EMERGENCY".equals(intent.getAction())
					|| "lte.trunk.action.EMERGENCY_CALL".equals(intent.getAction())) {
				// Posts a message rather than calling directly, so the local IP check in
				// handleMessage runs first.
				sendEmptyMessage(EVENT_EMERGENCY_CALL);
			}
		}
	};

	private boolean isFirstBootEmergencyGroupCall;

	private void registerIpBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("lte.trunk.tapp.action.LOCAL_IP_CHANGED");
		mContext.registerReceiver(mBootUpWaitIpReceiver, intentFilter,
				"lte.trunk.permission.RECEIVE_TAPP_BROADCAST", this);
	}

	private void unregisterIpBroadcast() {
		mContext.unregisterReceiver(mBootUpWaitIpReceiver);
	}

	/**
	 * Set when EVENT_EMERGENCY_CALL finds no local IP; the IP receiver only acts while it is true.
	 */
	private boolean mWaitIpForBootUpEmgCall;

	private BroadcastReceiver mBootUpWaitIpReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DEBUG)
				MyLog.i(TAG, "mBootUpWaitIpReceiver action=" + intent.getAction());

			// A delivery that arrives after the wait has ended just unregisters the receiver.
			if (!mWaitIpForBootUpEmgCall) {
				mContext.unregisterReceiver(mBootUpWaitIpReceiver);
				return;
			}

			if (!SmeUtils.isWorkInBtrunc()) {
				if (DEBUG)
					MyLog.i(TAG, "mBootUpWaitIpReceiver not in btrunc mode.");
				mContext.unregisterReceiver(mBootUpWaitIpReceiver);
				return;
			}

			if ("lte.trunk.tapp.action.LOCAL_IP_CHANGED".equals(intent.getAction())) {
				String ip = intent.getStringExtra("lte.trunk.tapp.extra.LOCAL_IP");
				// An empty IP keeps the receiver registered, waiting for the next broadcast.
				if (TextUtils.isEmpty(ip)) {
					if (DEBUG)
						MyLog.i(TAG, "mBootUpWaitIpReceiver get EXTRA_LOCAL_IP null ip");
					return;
				}

				mContext.unregisterReceiver(mBootUpWaitIpReceiver);
				mWaitIpForBootUpEmgCall = false;
				// An emergency call message that is already queued will do its own IP check, so a
				// second one is not posted.
				if (EmergencyManger.this.hasMessages(EVENT_EMERGENCY_CALL)) {
					if (DEBUG)
						MyLog.i(TAG, "mBootUpWaitIpReceiver get EXTRA_LOCAL_IP. return for duplicate msg");
					return;
				}

				if (DEBUG)
					MyLog.i(TAG, "mBootUpWaitIpReceiver get EXTRA_LOCAL_IP for boot up call");
				sendEmptyMessage(EVENT_EMERGENCY_CALL);
			}
		}
	};

	/**
	 * Resolves the target in order: the NAS user numbers first, with the group number winning when
	 * both are set; otherwise the profile type and number. For example, an empty NAS group number
	 * with private number x gives type 0 and dials x. Type 1 joins the group if it is not current,
	 * and type 2 starts on the current default group.
	 */
	private void handleEmergencyCallProcess() {

		String emgGrpNum = EnableManager.getInstance().getUserInfo().emgGrpNum;
		String emgPrivateNum = EnableManager.getInstance().getUserInfo().emgPrivateNum;
		boolean isAudioServiceReady = true;
		boolean isMediaReady = true;

		MyLog.i(TAG, "handleEmergencyCallProcess 1,  Nas emgGrpNum = "
				+ SecurityUtils.toSafeText(emgGrpNum) + "; Nas emgPrivateNum="
				+ SecurityUtils.toSafeText(emgPrivateNum));
		String emgType;
		if (TextUtils.isEmpty(emgGrpNum) && TextUtils.isEmpty(emgPrivateNum)) {

			emgType = SMManager.getDefaultManager().getEmgCallType();
			String emgNum = SMManager.getDefaultManager().getEmgCallNum();
			MyLog.i(TAG,
					"handleEmergencyCallProcess 2,  UserProfile emgType(0 is ptp, 1 is assign, 2 is current) = "
							+ emgType + "; UserProfile emgNum="
							+ SecurityUtils.toSafeText(emgNum));
			// A profile type outside 0 to 2, including null, reports event 4 with 1033 and drops
			// the boot flag so later requests don't wait.
			if (emgType == null || !(emgType.equals("0") || emgType.equals("1") || emgType.equals("2"))) {
				mGroupCallEngine.notifyGroupCallProcessEvent(4, 1033);
				isFirstBootEmergencyGroupCall = false;
				return;
			} else {
				if (POC_EMG_TYPE_CURRENT_GROUP.equals(emgType)) {
					Group g = mGroupCallEngine.getCurrentDefaultGroup();
					// With no default group the number becomes empty; a boot call then keeps
					// retrying, otherwise the empty number goes on to checkGroupIsEnable.
					emgGrpNum = (g == null) ? "" : g.getGroupNumber();
				} else if (POC_EMG_TYPE_ASSIGN_GROUP.equals(emgType)) {
					if (emgNum == null) {
						isFirstBootEmergencyGroupCall = false;
						MyLog.i(TAG,
								"userprofile emgtype is assign group, but emgGrpNum is null, return");
						return;
					} else {
						emgGrpNum = emgNum;
					}
				} else if (POC_EMG_TYPE_PTP.equals(emgType)) {
					if (emgNum == null) {
						isFirstBootEmergencyGroupCall = false;
						MyLog.i(TAG,
								"userprofile emgtype is assign ptp, but emgPrivateNum is null, return");
						return;
					} else {
						emgPrivateNum = emgNum;
					}
				} else {
					isFirstBootEmergencyGroupCall = false;
					MyLog.i(TAG,
							"userprofile emgtype is unknown, return");
					return;
				}
			}
		} else if (!TextUtils.isEmpty(emgGrpNum)) {
			emgType = POC_EMG_TYPE_ASSIGN_GROUP;
		} else {
			emgType = POC_EMG_TYPE_PTP;
		}

		// Readiness is checked only for the boot call; in every other case both flags stay true.
		if (isFirstBootEmergencyGroupCall) {
			isMediaReady = MediaOperation.isMediaSrvRunning();
			isAudioServiceReady = ServiceManager.isAlive("audiosvc");
		}
		MyLog.i(TAG, "handleEmergencyCallProcess 3 emgGrpNum = "
						+ SecurityUtils.toSafeText(emgGrpNum) + "; emgPrivateNum = "
						+ SecurityUtils.toSafeText(emgPrivateNum) + "; emgType = "
						+ emgType + "; isFirstBootEmergencyGroupCall = "
						+ isFirstBootEmergencyGroupCall + "; isMediaReady = " + isMediaReady
						+ "; isAudioServiceReady = " + isAudioServiceReady);
		if (POC_EMG_TYPE_PTP.equals(emgType)) {
			dialEmergencyCall(emgPrivateNum);
		} else if (POC_EMG_TYPE_ASSIGN_GROUP.equals(emgType)) {
			// With group calling disabled, plays tip 2 and stops.
			if(!EnableManager.getInstance().isGroupCallSwitchOn()) {
				TipsUtils.getInstance().tryRingAndShake(2, false);
				MyLog.i(TAG,
						"the groupCallSwitch turn on, no permission, return;");
				return;
			}
			// An existing group call invite blocks the emergency call, and 1001 is reported.
			if (mGroupCallEngine.isExistGroupCallInvite()) {
				MyLog.i(TAG,
						"can't start emergency call in myself normal call,return");
				TipsUtils.getInstance().tryRingAndShake(2, false);
				mGroupCallEngine.notifyGroupCallProcessEvent(4, 1001);
				return;
			}
			
			// For a boot call, every condition must hold: the audio service is alive, the media
			// service is running, there is a target number, there is a default group id and, with
			// a phone, the selection status is not 1. Otherwise the request re-posts itself after
			// 1000 ms while retries remain; once the retries are used up it is dropped.
			if (isFirstBootEmergencyGroupCall) {
				boolean isMediaPlayReady = isAudioServiceReady;
				boolean hasSelectGroup = ("".equals(emgGrpNum)==false);
				boolean hasSelectedGroupIdForEmergencyCall = ("".equals(mGroupCallEngine.getDefaultGroupId())==false);
				boolean hasCurrentGroupForBootCall = true;
				boolean isMediaReady2 = isMediaReady ;
				if (mPhone != null) {
					// selection status 1 means the group selection is not settled yet
					hasCurrentGroupForBootCall = mPhone.getSelectionStatus() != 1;
				}

				if (!isMediaPlayReady|| !isMediaReady2 || !hasSelectGroup
						|| !hasSelectedGroupIdForEmergencyCall || !hasCurrentGroupForBootCall) {
					MyLog.i(TAG, "isEmergencyBoot wait cur group ready or wait media ready,times:" + reTryEmgCallTimes);
					if(reTryEmgCallTimes > 0){
						sendMessageDelayed(obtainMessage(EVENT_EMERGENCY_CALL), 1000);
						reTryEmgCallTimes--;
					}
					return;
				}
			}
			// The group must exist, be visible and have a type other than 0 or 2; otherwise tip 3
			// plays, event 1023 is reported and the boot flag is cleared.
			if (!checkGroupIsEnable(emgGrpNum)) {
				TipsUtils.getInstance().tryRingAndShake(3, false);
				mGroupCallEngine.notifyGroupCallProcessEvent(4, 1023);
				isFirstBootEmergencyGroupCall = false;
				return;
			}
			// Joining another group defers the call. Only a join that returns 1000 stores
			// emgGrpNumTemp, and EMERGENCY_SELECT_GROUP_RESPONSE starts the call when the select
			// of that group succeeds. Any other return value is only reported.
			if (!TextUtils.equals(mGroupCallEngine.getCurrentGroupId(), emgGrpNum)) {
				int ret = mGroupCallEngine.joinGroup(emgGrpNum, true, false);
				mGroupCallEngine.notifyGroupCallProcessEvent(4, ret);
				if (ret == 1000) {
					emgGrpNumTemp = emgGrpNum;
				}
			} else {
				startEmgGroupCall(emgGrpNum);
			}
		} else if (POC_EMG_TYPE_CURRENT_GROUP.equals(emgType)) {
			// Same boot wait as the assigned-group branch, without the selection status check.
			if (isFirstBootEmergencyGroupCall) {
				boolean isMediaPlayReady = isAudioServiceReady;
				boolean hasSelectGroup = ("".equals(emgGrpNum)==false);
				boolean hasSelectedGroupIdForEmergencyCall = ("".equals(mGroupCallEngine.getDefaultGroupId())==false);

				if (!isMediaPlayReady || !isMediaReady || !hasSelectGroup
						|| !hasSelectedGroupIdForEmergencyCall) {
					MyLog.i(TAG, "isEmergencyBoot wait cur group ready or wait media ready, times:"
							+ reTryEmgCallTimes);
					if (reTryEmgCallTimes > 0) {
						sendMessageDelayed(obtainMessage(EVENT_EMERGENCY_CALL), 1000);
						reTryEmgCallTimes--;
					}
					return;
				}
			}
			if (!checkGroupIsEnable(emgGrpNum)) {
				TipsUtils.getInstance().tryRingAndShake(3, false);
				mGroupCallEngine.notifyGroupCallProcessEvent(4, 1023);
				isFirstBootEmergencyGroupCall = false;
				return;
			}
			startEmgGroupCall(emgGrpNum);
		}
	}

	/**
	 * Returns false for a group the engine can't find, for an invisible group, or for group type 0
	 * or 2; the log shows groupType 1 when no group type was read.
	 */
	private boolean checkGroupIsEnable(String emgGrpNum) {
		boolean ret = true;
		int groupType = 1;
		Group grp = mGroupCallEngine.findGroupById(emgGrpNum);
		if (grp == null) {
			ret = false;
		} else if (!mGroupCallEngine.isVisibleGroup(emgGrpNum)) {
			MyLog.i(TAG, "emgGrpNum is invisible group");
			ret = false;
		} else {
			groupType = grp.getGroupType();
			if (groupType == 0 || groupType == 2) {
				ret =false;
			}
		}
		
		MyLog.i(TAG, "checkGroupIsEnable(" + SecurityUtils.toSafeText(emgGrpNum) + ")=" + ret + ", grp="+ ((grp == null) ? "null" : SecurityUtils.toSafeText(grp.getGroupNumber())) + ", groupType=" + groupType);
		return ret;
	}

	/**
	 * Clears the boot flag first so later requests skip the readiness wait. It then rechecks for
	 * an invite, resets isNeedReFloorRequest and replaces any queued floor request loop with one
	 * immediate message carrying the group id.
	 */
	private void startEmgGroupCall(String groupId) {
		isFirstBootEmergencyGroupCall = false;
		if (mGroupCallEngine.isExistGroupCallInvite()) {
			MyLog.i(TAG,
					"can't start emergency call in myself normal call,return");
			TipsUtils.getInstance().tryRingAndShake(2, false);

			mGroupCallEngine.notifyGroupCallProcessEvent(4, 1001);
			return;
		}

		isNeedReFloorRequest = false;
		removeMessages(EVENT_HOTMIC_LOOP_FLOOR_REQUEST);
		sendMessage(obtainMessage(EVENT_HOTMIC_LOOP_FLOOR_REQUEST, groupId));
	}

	/**
	 * Restarts the lasting timer on every floor request, so the hot mic runs until
	 * mTimeHotMicLasting seconds after the latest request; a value of 30 gives a 30000 ms delay.
	 */
	private void tryStartHotMic() {
		if (!mGroupCallEngine.isHotMicStatusOn())
			mGroupCallEngine.setHotMicStatus(true, true);

		removeMessages(EVENT_HOTMIC_LASTING_TIMER);
		sendEmptyMessageDelayed(EVENT_HOTMIC_LASTING_TIMER,
				mTimeHotMicLasting * 1000);
	}

	/**
	 * Cancels the lasting, loop and repeat messages before turning the hot mic off, so no queued
	 * message asks for the floor again. The floor is released only if an invite exists.
	 */
	private void stopHotMicAndReleaseGroupCall() {
		MyLog.i(TAG,
				"stopHotMicAndReleaseGroupCall for timeout, mTimeHotMicLasting="
						+ mTimeHotMicLasting);
		removeMessages(EVENT_HOTMIC_LASTING_TIMER);
		removeMessages(EVENT_HOTMIC_LOOP_FLOOR_REQUEST);
		cancelRequestFloorTimer();
		if (mGroupCallEngine.isHotMicStatusOn())
			mGroupCallEngine.setHotMicStatus(false, true);

		if (isTalking()) {
			int ret = mGroupCallEngine.floorRelease(5, 1549);
			mGroupCallEngine.notifyGroupCallProcessEvent(4, ret);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case EVENT_HOTMIC_LOOP_FLOOR_REQUEST:
			MyLog.i(TAG, "start emg floorRequest");
			// While the engine is still setting the current group, the same request is re-posted
			// every mTimeHotMicInterval ms until setting ends.
			if (mGroupCallEngine.isInCurrentGroupSetting()) {
				sendMessageDelayed(obtainMessage(
						EVENT_HOTMIC_LOOP_FLOOR_REQUEST, msg.obj),
						mTimeHotMicInterval);
				return;
			}

			// An active session that forbids preemption reports 1001 and ends the loop.
			if (isSessionInActiveAndForbidRobRight()) {
				mGroupCallEngine.notifyGroupCallProcessEvent(4, 1001);
				return;
			}

			// Acts only when isNeedReFloorRequest is set and the hot mic is off; the flag is
			// reset, so this stop happens once.
			if (isNeedReFloorRequest && !mGroupCallEngine.isHotMicStatusOn()) {
				isNeedReFloorRequest = false;
				MyLog.i(TAG, "HotMicStatus Off,don't send floorRequest again");
				return;
			}

			tryStartHotMic();
			String groupId = (String) msg.obj;
			lastEmgGrpNum = groupId;
			boolean isMulticastGroupCall = false;
			int ret = mGroupCallEngine.floorRequest(5, 1, groupId,
							isMulticastGroupCall, false);
			// A request that returns 1000 marks the emergency group call as started. Otherwise the
			// hot mic is turned off, unless floor control state is 2 or an emergency call has
			// already started.
			if (ret == 1000) {
				mGroupCallEngine.setStartEmgGroupCall(true);
			} else if (!mGroupCallEngine
					.checkIsGroupCallFloorCtlState(2)
					&& mGroupCallEngine.isHotMicStatusOn()
					&& !mGroupCallEngine.isStartEmgGroupCall()) {
				mGroupCallEngine.setHotMicStatus(false, true);
			}

			mGroupCallEngine.notifyGroupCallProcessEvent(4, ret);
			break;

		case EVENT_HOTMIC_LASTING_TIMER:
			stopHotMicAndReleaseGroupCall();
			break;

		case EVENT_GROUP_CALL_UPDATE:
			// With the hot mic off, the lasting and repeat timers are stopped.
			if (!mGroupCallEngine.isHotMicStatusOn()) {
				removeMessages(EVENT_HOTMIC_LASTING_TIMER);
				cancelRequestFloorTimer();
			}
			// While a join is pending for emgGrpNumTemp, the rest of the update is skipped.
			if (!TextUtils.isEmpty(emgGrpNumTemp)) {
				break;
			}
			GroupCallInfo groupCallInfo = (GroupCallInfo) MsgToObjUtils
					.covertMessageToObj(msg);
			// Floor control state 2 stops any queued floor request loop.
			if (mGroupCallEngine.checkIsGroupCallFloorCtlState(2)) {
				removeMessages(EVENT_HOTMIC_LOOP_FLOOR_REQUEST);
				MyLog.i(TAG,
						"ReFloorRequest ok,TalkerNumber="
								+ SecurityUtils.toSafeText(groupCallInfo
										.getVoiceFloorInfo().getTalkerNumber()));
			}
			break;

		case EVENT_EMERGENCY_CALL:
			String localIp = ConfigParamsUtils.getLocalIp();
			// With no local IP, registers the IP receiver and sets the wait flag, then reads the
			// IP again. This covers an address that appears between the first read and the
			// registration; in that case it unregisters and proceeds at once.
			if (TextUtils.isEmpty(localIp)) {
				MyLog.i(TAG, "local ip is null. wait for broadcast!");
				mWaitIpForBootUpEmgCall = true;
				registerIpBroadcast();
				localIp = ConfigParamsUtils.getLocalIp();
				if (!TextUtils.isEmpty(localIp)) {
					mWaitIpForBootUpEmgCall = false;
					unregisterIpBroadcast();
					MyLog.i(TAG,
							"no wait. local ip is ready for emg call:"
									+ SecurityUtils.toSafeText(localIp));
					handleEmergencyCallProcess();
				}
				break;
			} else {
				MyLog.i(TAG, "local ip is ready for emg call:"
						+ SecurityUtils.toSafeText(localIp));
				handleEmergencyCallProcess();
			}
			break;
		case EVENT_EMERGENCY_CALL_BE_RACE_TO_CONTROL:
			handleTalkingRightReleaseEvent(msg);
			break;
		case EVENT_EMERGENCY_CALL_DELAY:
			// Starts once the engine is on the target group or out of group call state 2, polling
			// every 100 ms until then.
			if (mGroupCallEngine.getCurrentGroupId().equals(msg.obj)
					|| !mGroupCallEngine
							.checkIsGroupCallState(2)) {
				startEmgGroupCall((String) msg.obj);
			} else {
				sendMessageDelayed(obtainMessage(EVENT_EMERGENCY_CALL_DELAY,
						msg.obj), 100);
			}
			break;

		case EVENT_REPEAT_REQUEST_FLOOR:
			// Repeat timer: it stops when the hot mic is off. In call state 2 with floor state 0
			// it restarts the floor request for lastEmgGrpNum, floor state 2 ends the timer, and
			// any other state checks again after 5 s.
			if (!mGroupCallEngine.isHotMicStatusOn()) {
				cancelRequestFloorTimer();
				break;
			}
			if (mGroupCallEngine.checkIsGroupCallState(2)
					&& mGroupCallEngine
							.checkIsGroupCallFloorCtlState(0)) {
				startEmgGroupCall(lastEmgGrpNum);
			} else if (mGroupCallEngine
					.checkIsGroupCallFloorCtlState(2)) {
				cancelRequestFloorTimer();
			} else {
				beginRequestFloorTimer();
			}
			break;
		case EMERGENCY_SELECT_GROUP_RESPONSE: {
			GroupSelectSession mGroupSelectSession = (GroupSelectSession) MsgToObjUtils
					.covertMessageToObj(msg);
			if (mGroupSelectSession == null) {
				MyLog.i(TAG, "mGroupSelectSession is null, return");
				return;
			}
			MyLog.i(TAG, "Process EMERGENCY_SELECT_GROUP_RESPONSE, "
					+ mGroupSelectSession.toString() + "emgGrpNumTemp = "
					+ SecurityUtils.toSafeText(emgGrpNumTemp) + "; currGroup = "
					+ SecurityUtils.toSafeText(mGroupCallEngine.getCurrentGroupId()) + "; "
					+ mGroupCallEngine.checkIsGroupCallState(2));
			// Only select type 2 responses for the pending group are handled. Result 0 starts the
			// call, through the 100 ms delay when the engine is in state 2 on another group, and
			// clears emgGrpNumTemp. Other results report 1507 and leave emgGrpNumTemp set.
			if (2 == mGroupSelectSession.getSelectType()) {
				if (!TextUtils.isEmpty(emgGrpNumTemp) && emgGrpNumTemp.equals(mGroupSelectSession.getGroup())) {
					if (mGroupSelectSession.getSelectResult() == 0) {
						if (!mGroupCallEngine.getCurrentGroupId().equals(emgGrpNumTemp) && mGroupCallEngine.checkIsGroupCallState(2)) {
							sendMessageDelayed(obtainMessage(EVENT_EMERGENCY_CALL_DELAY, emgGrpNumTemp), 100);
						} else {
							startEmgGroupCall(emgGrpNumTemp);
						}
						emgGrpNumTemp = "";
					} else {
						mGroupCallEngine.notifyGroupCallProcessEvent(4, 1507);
					}
				} else {
					return;
				}
			}
			break;
		}
		}
	}

	/**
	 * 抢占权限被释放时处理
	 * 
	 * @param msg
	 */
	private void handleTalkingRightReleaseEvent(Message msg) {
		// The payload is itself a Message. Only kind 4 with code 1542, 1548 or 1557 starts the
		// five-second re-request timer, and only while the hot mic is on.
		Message data = (Message) MsgToObjUtils.covertMessageToObj(msg);
		if (data != null && data.arg1 == 4) {
			if (data.arg2 == 1542
					|| data.arg2 == 1548
					|| data.arg2 == 1557) {
				if (mGroupCallEngine.isHotMicStatusOn())
					beginRequestFloorTimer();
			}
		}
	}

	/**
	 * Group of the latest floor request, reused by the repeat timer.
	 */
	private String lastEmgGrpNum = "";
	private boolean isNeedReFloorRequest = false;

	/**
	 * Counts as talking whenever the engine reports a group call invite.
	 */
	private boolean isTalking() {
		if (mGroupCallEngine.isExistGroupCallInvite()) {
			return true;
		}
		return false;
	}

	/**
	 * True only in group call state 2 when the session forbids preemption.
	 */
	private boolean isSessionInActiveAndForbidRobRight() {
		boolean ret = mGroupCallEngine.checkIsGroupCallState(2)
				&& mGroupCallEngine.isSessionForbidRobRight();
		if (DEBUG)
			MyLog.i(TAG, "isSessionForbidRobRight=" + ret);
		return ret;
	}

	@SuppressLint("WrongConstant")
	private void dialEmergencyCall(String callNumber) {
		Intent intent = new Intent();
		intent.setAction("lte.trunk.action.CALL");
		intent.addFlags(16777216);
		intent.setData(Uri.parse("tel:" + callNumber));
		intent.putExtra("emergency", 1);
		mContext.sendBroadcast(intent, "lte.trunk.permission.CALL");
	}

	private void cancelRequestFloorTimer() {
		if (DEBUG)
			MyLog.i(TAG, "cancel request floor timer!!  lastEmgGrpNum="
					+ SecurityUtils.toSafeText(lastEmgGrpNum));
		removeMessages(EVENT_REPEAT_REQUEST_FLOOR);
	}

	/**
	 * Removes any pending repeat first so only one timer runs; it fires after 5000 ms carrying
	 * lastEmgGrpNum.
	 */
	private void beginRequestFloorTimer() {
		if (DEBUG)
			MyLog.i(TAG, "begin a floorRequest Timer lastEmgGrpNum="
					+ SecurityUtils.toSafeText(lastEmgGrpNum));
		if (hasMessages(EVENT_REPEAT_REQUEST_FLOOR)) {
			removeMessages(EVENT_REPEAT_REQUEST_FLOOR);
		}
		Message message = obtainMessage(EVENT_REPEAT_REQUEST_FLOOR,
				lastEmgGrpNum);
		sendMessageDelayed(message, REPEAT_FLOOR_REQUST_TIME);
	}

}
