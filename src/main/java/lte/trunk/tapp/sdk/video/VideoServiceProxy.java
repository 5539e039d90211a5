/*
 * Forwards calls from the client side to a remote video service, named "videosvc" to
 * BaseServiceProxy, through the IVideoService binder interface. Most public methods wrap one
 * remote call in an anonymous action object and pass it to one of four private doCommonAction
 * overloads, chosen by return kind: void, boolean, int or generic object. Each overload first
 * checks getService(), then runs the action. A DeadObjectException or NullPointerException is
 * logged and triggers bindService(); any other exception is only logged. On failure the caller
 * gets a fallback value (nothing, false, null, or an int that defaults to 1004), so a failure
 * cannot be told apart from a genuine result equal to that value.
 */
package lte.trunk.tapp.sdk.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import java.util.List;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.server.IMessageManager;

/**
 * The unchecked warning comes from the generic doCommonAction overload, which takes a raw
 * CommonTAction and casts its result to the caller's type T.
 */
@SuppressWarnings("unchecked")
public class VideoServiceProxy extends BaseServiceProxy {

    /**
     * Log tag returned by getTag() and used by every log line in this proxy, including those
     * inside the anonymous actions.
     */
    private final String TAG = "VideoSeviceProxy";

    /**
     * Hands the context, the service name "videosvc" and the message listener to the base class;
     * binding itself is done through the inherited getService() and bindService().
     */
    public VideoServiceProxy(Context context, IMessageListener listener) {
        super(context, "videosvc", listener);
    }
    
	@Override
	protected String getTag() {
		return TAG;
	}

    /**
     * Passes callInfo to the remote videoCall unchanged. If there is no service or the call
     * throws, the int overload returns its default 1004 instead of the remote result.
     */
    public int videoCall(final CallInfo callInfo) {
        return doCommonAction("videoCall", new CommonIntAction() {
            @Override
            public int action() throws Exception {
                // The binder is fetched again inside the action rather than captured earlier. If
                // it became null after doCommonAction's check, asInterface yields null and the
                // NullPointerException path rebinds the service.
                return IVideoService.Stub.asInterface(getService())
                        .videoCall(callInfo);
            }
        });
    }

    /**
     * Same pattern as videoCall; a failed or unreachable accept returns 1004.
     */
    public int accept(final CallInfo callInfo) {
        return doCommonAction("accept", new CommonIntAction() {
            @Override
            public int action() throws Exception {
                return IVideoService.Stub.asInterface(getService()).accept(
                        callInfo);
            }
        });
    }

    /**
     * Both sid and codeAndCause go to the service as given; no check is done locally, and failure
     * returns 1004.
     */
    public int hangup(final int sid, final int codeAndCause) {
        return doCommonAction("hangup", new CommonIntAction() {
            @Override
            public int action() throws Exception {
                return IVideoService.Stub.asInterface(getService()).hangup(sid,
                        codeAndCause);
            }
        });
    }

    /**
     * Mirrors hangup, with the same 1004 fallback.
     */
    public int refused(final int sid, final int codeAndCause) {
        return doCommonAction("refused", new CommonIntAction() {
            @Override
            public int action() throws Exception {
                return IVideoService.Stub.asInterface(getService()).refused(sid,
                        codeAndCause);
            }
        });
    }

    /**
     * Uses the default int fallback, so 1004 means the ringing request never reached or failed in
     * the service.
     */
    public int ringing(final int sid) {
        return doCommonAction("ringing", new CommonIntAction() {
            @Override
            public int action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .ringing(sid);
            }
        });
    }

    /**
     * Uses the boolean overload, so an unreachable service reads the same as a refused upgrade:
     * false.
     */
    public boolean requestUpGradeToEmergency(final int sid) {
        return doCommonAction("RequestUpGradeToEmergency", new CommonBooleanAction() {
            @Override
            public boolean action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .requestUpGradeToEmergency(sid);
            }
        });
    }

    /**
     * The ring type comes straight from the service; 1004 is returned if the call cannot be made.
     */
    public int getIncomingRingType(final int sid) {
        return doCommonAction("getIncomingRingType", new CommonIntAction() {
            @Override
            public int action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .getIncomingRingType(sid);
            }
        });
    }

    /**
     * Returns null both when the service has no such session and when the call fails, so callers
     * must null-check.
     */
    public CallInfo getCallInfo(final int sid) {
        return doCommonAction("getCallInfo", new CommonTAction<CallInfo>() {
            @Override
            public CallInfo action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .getCallInfo(sid);
            }
            
        });
    }

    /**
     * A false result covers both an invalid sid and a failed or missing service connection.
     */
    public boolean checkSidIsValid(final int sid) {
        return doCommonAction("checkSidIsValid", new CommonBooleanAction() {
            @Override
            public boolean action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .checkSidIsValid(sid);
            }
        });
    }
    
    /**
     * Exceptions are absorbed by the generic doCommonAction, so a failure reaches the caller as a
     * null IMessageManager rather than as a RemoteException.
     */
    @Override
    protected IMessageManager getMsgMgr() throws RemoteException {
		return doCommonAction("getMsgMgr", new CommonTAction<IMessageManager>(){

			@Override
			public IMessageManager action() throws Exception {
                return IVideoService.Stub.asInterface(getService()).getMessageMgr();
			}
			
		});
    }
    
    /**
     * Passes -1 as the failure value instead of the default 1004, so callers of getCallState test
     * for -1 to detect an unreachable service.
     */
    public int getCallState() throws RemoteException{
        return doCommonAction("getCallState", new CommonIntAction() {
            @Override
            public int action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .getCallState();
            }
        }, -1);
    }

    /**
     * Same -1 failure value as getCallState.
     */
    public int getEmergencyVoipCallState() throws RemoteException {
        return doCommonAction("getEmergencyVoipCallState", new CommonIntAction() {
            @Override
            public int action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .getEmergencyVoipCallState();
            }
        }, -1);
    }

	/**
	 * Void call: if the service is missing or the call throws, the list is silently not delivered
	 * and the caller is not told.
	 */
	public void setNotifyType(final List<Bundle> notifytypes) {
		doCommonAction("setNotifyType", new CommonAction() {
			
			@Override
			public void action() throws Exception {
				IVideoService.Stub.asInterface(getService()).setNotifyType(notifytypes);		
			}
		});
	}

	/**
	 * Fire-and-forget; failures are only logged.
	 */
	public void updateNotificationWhenLocalChanged() {
		doCommonAction("updateNotificationWhenLocalChanged", new CommonAction() {
			
			@Override
			public void action() throws Exception {
				IVideoService.Stub.asInterface(getService()).updateNotificationWhenLocalChanged();
			}
		});
		
	}

	/**
	 * The Bitmap crosses the binder boundary together with the session id; nothing is returned, so
	 * a failed transfer is only visible in the log.
	 */
	public void setNotifyScreenshot(final Bitmap bitmap, final int sid) {
		doCommonAction("setNotifyScreenshot", new CommonAction() {
			
			@Override
			public void action() throws Exception {
				IVideoService.Stub.asInterface(getService()).setNotifyScreenshot(bitmap, sid);
			}
		});
		
	}

	/**
	 * Starts the incoming ring for a session; like all void calls here, failure is only logged.
	 */
	public void playIncomingRing(final int sid) {
		doCommonAction("playIncomingRing", new CommonAction() {
			
			@Override
			public void action() throws Exception {
				IVideoService.Stub.asInterface(getService()).playIncomingRing(sid);
			}
		});
		
	}

	/**
	 * Outgoing counterpart of playIncomingRing, with the same silent failure.
	 */
	public void playOutgoingRing(final int sid) {
		doCommonAction("playOutgoingRing", new CommonAction() {
			
			@Override
			public void action() throws Exception {
				IVideoService.Stub.asInterface(getService()).playOutgoingRing(sid);
			}
		});
		
	}
	
	/**
	 * Takes no session id; the service decides which incoming ring to stop.
	 */
	public void stopIncomingRing(){
		doCommonAction("stopIncomingRing", new CommonAction() {
			
			@Override
			public void action() throws Exception {
				IVideoService.Stub.asInterface(getService()).stopIncomingRing();
			}
		});
	}
	
	/**
	 * Outgoing counterpart of stopIncomingRing.
	 */
	public void stopOutgoingRing(){
		doCommonAction("stopOutgoingRing", new CommonAction() {
			
			@Override
			public void action() throws Exception {
				IVideoService.Stub.asInterface(getService()).stopOutgoingRing();
			}
		});
	}
	
	/**
	 * Sends the PTZ command value for remoteNumber as given; no range check is done locally.
	 */
	public void sendVideoSurveillancePTZ(final String remoteNumber, final int PTZCommand) {
	    
	    doCommonAction("sendVideoSurveillancePTZ", new CommonAction() {

            @Override
            public void action() throws Exception {
                IVideoService.Stub.asInterface(getService())
                        .sendVideoSurveillancePTZ(remoteNumber, PTZCommand);
            }
        });
	}
	
	/**
	 * Returns false when the service is unreachable, which reads the same as a genuine false.
	 */
	public boolean isNat(){
	    return doCommonAction("isNat", new CommonBooleanAction() {
            @Override
            public boolean action() throws Exception {
                return IVideoService.Stub.asInterface(getService()).isNat();
            }
        });
	}

    /**
     * Returns the service's string result, or null if the call cannot be made.
     */
    public String queryCameraInfo(final String cameradn) {
        return doCommonAction("queryCameraInfo", new CommonTAction<String>() {
            @Override
            public String action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .queryCameraInfo(cameradn);
            }
        });
    }

    /**
     * Same null-on-failure rule as queryCameraInfo.
     */
    public String queryCameraName(final String cameradn) {
        return doCommonAction("queryCameraName", new CommonTAction<String>() {
            @Override
            public String action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .queryCameraName(cameradn);
            }
        });
    }

    /**
     * All six paging and filter arguments pass through unchanged; results are not returned here,
     * and failures are only logged.
     */
    public void requestNodeCamerafromNetWork(final String nodeId,
            final boolean NodeInfoFlag, final int offset,
            final int limit, final String offsetId, final String time) {
        doCommonAction("requestNodeCamerafromNetWork", new CommonAction() {
            @Override
            public void action() throws Exception {
                IVideoService.Stub.asInterface(getService())
                        .requestNodeCamerafromNetWork(nodeId, NodeInfoFlag, offset, limit, offsetId, time);
            }
        });
    }

    /**
     * Void request; a failure leaves no trace beyond the log.
     */
    public void registerCameralist() {
        doCommonAction("registerCameralist", new CommonAction() {

            @Override
            public void action() throws Exception {
                IVideoService.Stub.asInterface(getService())
                .registerCameralist();
            }
        });
    }

    /**
     * false covers both "not capable" and "service unreachable".
     */
    public boolean getHierarchyNodeCapability() {
        return doCommonAction("getHierarchyNodeCapability", new CommonBooleanAction() {
            @Override
            public boolean action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .getHierarchyNodeCapability();
            }
        });
    }

    /**
     * offset and loadcnt go to the service without local validation; null means the call failed or
     * the service returned null.
     */
    public String searchCamerasList(final String condition, final int offset, final int loadcnt) {
        return doCommonAction("searchCamerasList", new CommonTAction<String>() {
            @Override
            public String action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .searchCamerasList(condition, offset, loadcnt);
            }
        });
    }
    
    /**
     * Returns the report object from the service, or null on failure.
     */
    public CameraInfoReport getsearchedCamerasList() {
        return doCommonAction("getsearchedCamerasList", new CommonTAction<CameraInfoReport>() {
            @Override
            public CameraInfoReport action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .getsearchedCamerasList();
            }
        });
    }

    /**
     * null on failure, like the other string queries.
     */
    public String queryCameraListNextId(final String levelId) {
        return doCommonAction("queryCameraListNextId", new CommonTAction<String>() {
            @Override
            public String action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .queryCameraListNextId(levelId);
            }
        });
    }

    /**
     * Uses 0 as the failure value, unlike the -1 or 1004 used elsewhere, so a caller cannot tell a
     * failure from a remote result of 0.
     */
    public int queryPTZInfo(final String callNum) {
        return doCommonAction("queryPTZInfo",
            new CommonIntAction() {
                @Override
                public int action() throws Exception {
                return IVideoService.Stub.asInterface(getService()).
                       queryPTZInfo(callNum);
                }
            },0);
    }

    /**
     * Returns the service's string, or null on failure.
     */
    public String getTopNodeId() {
        return doCommonAction("getTopNodeId", new CommonTAction<String>() {
            @Override
            public String action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .getTopNodeId();
            }
        });
    }

    /**
     * Same null-on-failure rule as getTopNodeId.
     */
    public String getTopNodeTime(){
        return doCommonAction("getTopNodeTime",
                        new CommonTAction<String>() {
                        @Override
                        public String action() throws Exception {
                            return IVideoService.Stub.asInterface(getService()).
                                getTopNodeTime();
                        }
                });
    }

    /**
     * Failure yields -1, which stays distinct from any count of zero or more the service may
     * return.
     */
    public int getCountByLevelId(final String LevelId) {
        return doCommonAction("getCountByLevelId", new CommonIntAction() {
            @Override
            public int action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .getCountByLevelId(LevelId);
            }
        }, -1);
    }

    /**
     * Same -1 failure value as getCountByLevelId.
     */
    public int getTotalCountByLevelId(final String LevelId) {
        return doCommonAction("getTotalCountByLevelId", new CommonIntAction() {
            @Override
            public int action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .getTotalCountByLevelId(LevelId);
            }
        }, -1);
    }

    /**
     * Void call; failure is only logged.
     */
    public void updateCameraList() {
        doCommonAction("updateCameraList", new CommonAction() {
            @Override
            public void action() throws Exception {
                IVideoService.Stub.asInterface(getService()).updateCameraList();
            }
        });
    }

    /**
     * Returns the service's list of Bundles, or null, never an empty list, when the call fails.
     */
    public List<Bundle> queryCameraListNodes(final int father_id, final int queryId) {
        return doCommonAction("queryCameraListNodes", new CommonTAction<List<Bundle>>(){
            @Override
            public List<Bundle> action() throws Exception {
                return IVideoService.Stub.asInterface(getService()).
                                        queryCameraListNodes(father_id,queryId);
            }
        });
    }

    /**
     * Same argument shape and null-on-failure rule as queryCameraListNodes.
     */
    public List<Bundle> queryCameraListExistNextNodes(final int father_id, final int queryId) {
        return doCommonAction("queryCameraListExistNextNodes", new CommonTAction<List<Bundle>>(){
            @Override
            public List<Bundle> action() throws Exception {
                return IVideoService.Stub.asInterface(getService()).
                                        queryCameraListExistNextNodes(father_id,queryId);
            }
        });
    }

    /**
     * beginId and endId go to the service unchecked; null on failure.
     */
    public List<Bundle> queryNodeCamera(final String nodeId, final int beginId, final int endId) {
        return doCommonAction("queryNodeCamera", new CommonTAction<List<Bundle>>(){
            @Override
            public List<Bundle> action() throws Exception {
                return IVideoService.Stub.asInterface(getService()).
                                        queryNodeCamera(nodeId, beginId, endId);
            }
        });
    }

    /**
     * Same null-on-failure rule as queryCameraListNodes.
     */
    public List<Bundle> queryCameraListNoNextNodes(final int father_id, final int queryId) {
        return doCommonAction("queryCameraListNoNextNodes", new CommonTAction<List<Bundle>>() {
            @Override
            public List<Bundle> action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .queryCameraListNoNextNodes(father_id, queryId);
            }
        });
    }

    /**
     * Sends the file path and the image byte array in one binder call; the returned string, or
     * null on failure, comes from the service.
     */
    public String uploadVideoFile(final String filePath, final byte[] image) {
        return doCommonAction("uploadVideoFile", new CommonTAction<String>(){
            @Override
            public String action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .uploadVideoFile(filePath, image);
            }
        });
    }

    /**
     * false means either the delete failed remotely or the service could not be reached.
     */
    public boolean deleteUploadRecordByTaskID(final String taskid) {
        return doCommonAction("deleteUploadRecordByTaskID", new CommonBooleanAction() {
            @Override
            public boolean action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .deleteUploadRecordByTaskID(taskid);
            }
        });
    }

    /**
     * Same false-on-failure rule as deleteUploadRecordByTaskID.
     */
    public boolean cancelUploadRecordByTaskID(final String taskid) {
        return doCommonAction("cancelUploadRecordByTaskID", new CommonBooleanAction() {
            @Override
            public boolean action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .cancelUploadRecordByTaskID(taskid);
            }
        });
    }

    /**
     * Overloads the single-id delete but calls the remote deleteMultiUploadRecordByTaskID. It logs
     * under the same tag, so log lines from the two overloads look alike.
     */
    public boolean deleteUploadRecordByTaskID(final List<String> list) {
        return doCommonAction("deleteUploadRecordByTaskID", new CommonBooleanAction() {
            @Override
            public boolean action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .deleteMultiUploadRecordByTaskID(list);
            }
        });
    }

    /**
     * Returns the service's list for the given status, or null on failure.
     */
    public List<Bundle> queryUploadRecordByStatus(final int status) {
        return doCommonAction("queryUploadRecordByStatus", new CommonTAction<List<Bundle>>() {
            @Override
            public List<Bundle> action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .queryUploadRecordByStatus(status);
            }
        });
    }

    /**
     * A permission check that fails to reach the service answers false, the same as a denial.
     */
    public boolean checkVideoPermission(final int type) {
        return doCommonAction("checkVideoPermission", new CommonBooleanAction() {
            @Override
            public boolean action() throws Exception {
                return IVideoService.Stub.asInterface(getService()).checkVideoPermission(type);
            }
        });
    }

    /**
     * Same false-on-failure rule as checkVideoPermission.
     */
    public boolean checkExtraDevicePermission(final int type) {
        return doCommonAction("checkExtraDevicePermission", new CommonBooleanAction() {
            @Override
            public boolean action() throws Exception {
                return IVideoService.Stub.asInterface(getService()).checkExtraDevicePermission(type);
            }
        });
    }

    /**
     * Same false-on-failure rule as checkVideoPermission.
     */
    public boolean checkAudioCallPermission(final int type) {
        return doCommonAction("checkAudioCallPermission", new CommonBooleanAction() {
            @Override
            public boolean action() throws Exception {
                return IVideoService.Stub.asInterface(getService()).checkAudioCallPermission(type);
            }
        });
    }

    /**
     * Void call; a lost setting is only logged.
     */
    public void setSpeakerStatus(final boolean isSpeakerOn) {
        doCommonAction("setSpeakerStatus", new CommonAction() {
            @Override
            public void action() throws Exception {
                IVideoService.Stub.asInterface(getService()).setSpeakerStatus(isSpeakerOn);
            }
        });
    }
    
    /**
     * Asks the service to refresh upload progress; the outcome is not reported.
     */
    public void refreshVideoUploadProgress() {
        doCommonAction("refreshVideoUploadProgress", new CommonAction() {
            @Override
            public void action() throws Exception {
                IVideoService.Stub.asInterface(getService()).refreshVideoUploadProgress();
            }
        });
    }
    
    /**
     * Uses -1 as the failure value rather than the default 1004.
     */
    public int dialHalfDuplexPress(){
        return doCommonAction("dialHalfDuplexPress", new CommonIntAction() {
            @Override
            public int action() throws Exception {
                return IVideoService.Stub.asInterface(getService()).dialHalfDuplexPress();
            }
        }, -1);
    }
    
    /**
     * Same -1 failure value as dialHalfDuplexPress.
     */
    public int dialHalfDuplexRelease(){
        return doCommonAction("dialHalfDuplexRelease", new CommonIntAction() {
            @Override
            public int action() throws Exception {
                return IVideoService.Stub.asInterface(getService()).dialHalfDuplexRelease();
            }
        }, -1);
    }

    /**
     * Void call; failure is only logged.
     */
    public void hangupHalfDuplexCall(){
        doCommonAction("hangupHalfDuplexCall", new CommonAction() {
            @Override
            public void action() throws Exception {
                IVideoService.Stub.asInterface(getService()).hangupHalfDuplexCall();
            }
        });
    }

    /**
     * false covers both a non-MCPTT mode and a failed call.
     */
    public boolean isMCPTTMode(){
        return doCommonAction("isMCPTTMode", new CommonBooleanAction() {
            @Override
            public boolean action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .isMCPTTMode();
            }
        });
    }

    /**
     * Void call; failure is only logged.
     */
    public void updateCameraCapability() {
        doCommonAction("updateCameraCapability", new CommonAction() {
            @Override
            public void action() throws Exception {
                IVideoService.Stub.asInterface(getService()).updateCameraCapability();
            }
        });
    }

    /**
     * Returns the service's format string for the session, or null on failure.
     */
    public String matchCameraFormat(final int callSid){
        return doCommonAction("matchCameraFormat", new CommonTAction<String>(){
            @Override
            public String action() throws Exception {
                return IVideoService.Stub.asInterface(getService()).matchCameraFormat(callSid);
            }
        });
    }

    /**
     * Marked deprecated; isSrtpEncryptEnable is the other SRTP query this proxy offers.
     */
    @Deprecated
    public boolean isSupportSrtp() {
        return doCommonAction("isSupportSrtp", new CommonBooleanAction() {

            @Override
            public boolean action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .isSupportSrtp();
            }
        });
    }
    
    /**
     * false also results when the service cannot be reached.
     */
    public boolean isSrtpEncryptEnable() {
        return doCommonAction("isSrtpEncryptEnable", new CommonBooleanAction() {

            @Override
            public boolean action() throws Exception {
                return IVideoService.Stub.asInterface(getService())
                        .isSrtpEncryptEnable();
            }
        });
    }

    /**
     * Nothing is returned here; whatever the service does with the number and sid is not reported
     * to the caller.
     */
    public void queryNameFromCloud(final String number, final int callSid) {
        doCommonAction("queryNameFromCloud", new CommonAction() {
            @Override
            public void action() throws Exception {
                IVideoService.Stub.asInterface(getService()).queryNameFromCloud(number, callSid);
            }
        });
    }

    /**
     * false also results when the service cannot be reached.
     */
    public boolean isBluetoothConnected(){
        return doCommonAction("isBluetoothConnected", new CommonBooleanAction() {

            @Override
            public boolean action() throws Exception {
                return IVideoService.Stub.asInterface(getService()).isBluetoothConnected();
            }
        });
    }
    
    /**
     * Same false-on-failure rule as isBluetoothConnected.
     */
    public boolean isHeadsetConnected(){
        return doCommonAction("isHeadsetConnected", new CommonBooleanAction() {

            @Override
            public boolean action() throws Exception {
                return IVideoService.Stub.asInterface(getService()).isHeadsetConnected();
            }
        });
    }

    /**
     * Passes callId and format as given; false on failure.
     */
    public boolean rraAbilityRequest(final int callId, final String format) {
        return doCommonAction("rraAbilityRequest", new CommonBooleanAction() {
            @Override
            public boolean action() throws Exception {
                return IVideoService.Stub.asInterface(getService()).rraAbilityRequest(callId,format);
            }
        });
    }

    /**
     * false covers both "unsupported" and "unreachable".
     */
    public boolean isSupportRRA() {
        return doCommonAction("isSupportRRA", new CommonBooleanAction() {
            @Override
            public boolean action() throws Exception {
                return IVideoService.Stub.asInterface(getService()).isSupportRRA();
            }
        });
    }

    /**
     * Void call; failure is only logged.
     */
    public void setHalfDuplexCallPlayerMute(final boolean mute){
        doCommonAction("setHalfDuplexCallPlayerMute", new CommonAction(){
            @Override
            public void action() throws Exception {
                IVideoService.Stub.asInterface(getService()).setHalfDuplexCallPlayerMute(mute);
            }
        });
    }
    
    /**
     * Checks the list before touching the service, so a null or empty list costs no binder call.
     */
    public String queryCamerasDetailsFromNetwork(final List<String> cameras){
    	MyLog.i(TAG, "queryCamerasDetailsFromNetwork");
    	// Returns the same null that a failed remote call would give, so the caller cannot tell an
    	// empty request from a failure.
    	if (cameras == null || cameras.size() == 0) {
    		MyLog.e(TAG, "need query cameras is null or size is 0.");
    		return null;
    	}
        return doCommonAction("queryCamerasDetailsFromNetwork", new CommonTAction<String>() {
            @Override
            public String action() throws Exception {
				MyLog.i(TAG, "queryCamerasDetailsFromNetwork - doAction()");
				return IVideoService.Stub.asInterface(getService())
						.queryCamerasDetailsFromNetwork(cameras);
            }
        });
    }

	/**
	 * Same guard as queryCamerasDetailsFromNetwork: a null or empty list returns null at once, and
	 * so does a failed call, via the generic overload.
	 */
	public List<String> collectionCamera(final List<String> cameraDN) {

		if (cameraDN == null || cameraDN.size() == 0) {
			MyLog.e(TAG, "collection camera failed : cameraDN is null");
			return null;
		}

		return doCommonAction("collectionCamera",
				new CommonTAction<List<String>>() {

					@Override
					public List<String> action() throws Exception {
						MyLog.i(TAG, "collectionCamera - doAction()");

						return IVideoService.Stub.asInterface(getService())
								.collectionCamera(cameraDN);
					}

				});
	}

	/**
	 * Guards the list the same way as collectionCamera, with the same null result for bad input or
	 * failure.
	 */
	public List<String> removeCollectedCameras(final List<String> cameraDN) {
		if (cameraDN == null || cameraDN.size() == 0) {
			MyLog.e(TAG, "collection camera failed : cameraDN is null");
			return null;
		}

		return doCommonAction("removeCollectedCameras",
				new CommonTAction<List<String>>() {

					@Override
					public List<String> action() throws Exception {
						MyLog.i(TAG, "removeCollectedCameras - doAction()");

						return IVideoService.Stub.asInterface(getService())
								.removeCollectedCameras(cameraDN);
					}

				});
	}

	/**
	 * Takes no arguments and returns the service's list, or null on failure.
	 */
	public List<Bundle> requestQueryCollectionedCameras() {

		return doCommonAction("requestQueryCollectionedCameras",
				new CommonTAction<List<Bundle>>() {

					@Override
					public List<Bundle> action() throws Exception {

						MyLog.i(TAG, "requestQueryCollectionedCameras - doAction()");

						return IVideoService.Stub.asInterface(getService())
								.requestQueryCollectionedCameras();

					}

				});
	}

	/**
	 * cameraDN is passed on even when null; false covers both "not collected" and "call failed".
	 */
	public boolean getCollectionStatus(final String cameraDN) {

		return doCommonAction("getCollectionStatus", new CommonBooleanAction() {

			@Override
			public boolean action() throws Exception {

				MyLog.i(TAG, "getCollectionStatus - doAction()");

				return IVideoService.Stub.asInterface(getService())
						.getCollectionStatus(cameraDN);
			}

		});
	}

    /**
     * Uses the default int fallback, so a failed call reports 1004 as if it were a count.
     */
    public int getCollectionCount() {

        return doCommonAction("getCollectionCount", new CommonIntAction() {

            @Override
            public int action() throws Exception {

                MyLog.i(TAG, "getCollectionCount - doAction()");

                return IVideoService.Stub.asInterface(getService())
                        .getCollectionCount();
            }

        });
    }

    /**
     * Checks the service before doCommonAction does the same, so a missing service is logged at
     * info level rather than as the error doCommonAction would log.
     */
    public boolean getRegistrationStatus (){
        // Either check returns false, so the result is the same whichever one catches a missing
        // service.
        if(getService()==null){
            MyLog.i(TAG, "getRegistrationStatus service is null!");
            return false;
        }
        return doCommonAction("getRegistrationStatus", new CommonBooleanAction(){
            @Override
            public boolean action() throws Exception {
                MyLog.i(TAG, "getRegistrationStatus - doAction()");
                return IVideoService.Stub.asInterface(getService()).getRegistrationStatus();
            }
        });

    }

	/**
	 * Void call; failure is only logged.
	 */
	public void hangupAmbientCall() {
		doCommonAction("hangupAmbientCall", new CommonAction() {

			@Override
			public void action() throws Exception {

				IVideoService.Stub.asInterface(getService())
						.hangupAmbientCall();
			}
		});

	}

	/**
	 * Passes number and name as given; failure is only logged.
	 */
	public void refreshNameToSession(final String number, final String name) {
		doCommonAction("refreshNameToSession", new CommonAction() {

			@Override
			public void action() throws Exception {

				IVideoService.Stub.asInterface(getService())
						.refreshNameToSession(number,name);
			}
		});

	}

	/**
	 * Void call; a failed release is only logged.
	 */
	public void releaseSession(final int sid, final int type) {
		doCommonAction("releaseSession", new CommonAction() {

			@Override
			public void action() throws Exception {

				IVideoService.Stub.asInterface(getService())
						.releaseSession( sid,  type);
			}
		});
	}

	/**
	 * Void runner: with no bound service it logs and returns without running the action, otherwise
	 * it runs the action once. Every other overload follows the same structure but returns a
	 * fallback value.
	 */
	private void doCommonAction(String tag, CommonAction action) {
        // Checked before the action runs so that a missing binder gives a clear log line instead
        // of an exception from asInterface.
        if (getService() == null) {
            MyLog.e(TAG, "call " + tag + " fail, service is null!");
            return;
        }
        try {
            action.action();
        } catch (DeadObjectException ex) {
            MyLog.e(TAG, tag, ex);
            bindService();
        } catch (NullPointerException e) {
            MyLog.e(TAG, "refused", e);
            bindService();
        } catch (Exception e) {
            MyLog.e(TAG, tag, e);
        }
    }

    /**
     * Callback for calls with no result, run by the void doCommonAction overload.
     */
    private interface CommonAction {
        void action() throws Exception;
    }
	
	/**
	 * Boolean runner with the same checks and catches as the void one; every failure path ends in
	 * false.
	 */
	private boolean doCommonAction(String tag, CommonBooleanAction action) {
        if (getService() == null) {
            MyLog.e(TAG, "call " + tag + " fail, service is null!");
            return false;
        }
        try {
            return action.action();
        } catch (DeadObjectException ex) {
            MyLog.e(TAG, tag, ex);
            bindService();
        } catch (NullPointerException e) {
            MyLog.e(TAG, "refused", e);
            bindService();
        } catch (Exception e) {
            MyLog.e(TAG, tag, e);
        }
        // Reached only after one of the catch blocks.
        return false;
    }

    /**
     * Callback for calls with a boolean result.
     */
    private interface CommonBooleanAction {
        boolean action() throws Exception;
    }

    /**
     * Fixes the failure value at 1004. For example, ringing(sid) with no bound service returns
     * 1004 without any binder call.
     */
    private int doCommonAction(String tag, CommonIntAction action) {
        return doCommonAction(tag, action, 1004);
    }

    /**
     * Lets callers pick the failure value: -1 for getCallState and the count queries, 0 for
     * queryPTZInfo, 1004 through the overload above.
     */
    private int doCommonAction(String tag, CommonIntAction action, int ifFailValue) {
        if (getService() == null) {
            MyLog.e(TAG, "call " + tag + " fail, service is null!");
            return ifFailValue;
        }
        try {
            return action.action();
        } catch (DeadObjectException ex) {
            MyLog.e(TAG, tag, ex);
            bindService();
        } catch (NullPointerException e) {
            MyLog.e(TAG, "refused", e);
            bindService();
        } catch (Exception e) {
            MyLog.e(TAG, tag, e);
        }
        // Reached after any caught exception; the same caller-chosen value is returned for both a
        // missing service and a thrown call.
        return ifFailValue;
    }

    /**
     * Callback for calls with an int result.
     */
    private interface CommonIntAction {
        int action() throws Exception;
    }

    /**
     * Generic runner: the raw CommonTAction parameter lets one method serve every object return
     * type. The caller's assignment or return type decides T, and every failure path returns null.
     */
    private <T> T doCommonAction(String tag, CommonTAction action) {
        if (getService() == null) {
            MyLog.e(TAG, "call " + tag + " fail, service is null!");
            return null;
        }
        try {
            // The cast is unchecked; each caller pairs CommonTAction<X> with return type X, so the
            // value matches at run time.
            return (T) action.action();
        } catch (DeadObjectException ex) {
            MyLog.e(TAG, tag, ex);
            bindService();
        } catch (NullPointerException e) {
            MyLog.e(TAG, "refused", e);
            bindService();
        } catch (Exception e) {
            MyLog.e(TAG, tag, e);
        }
        return null;
    }

    /**
     * Callback for calls returning an object; the generic doCommonAction erases its type
     * parameter.
     */
    private interface CommonTAction<T> {
        T action() throws Exception;
    }

}
